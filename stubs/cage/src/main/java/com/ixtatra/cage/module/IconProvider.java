// Stand-in of the maker's cage library: the icons cage's actions show, supplied by the plug-in.
package com.ixtatra.cage.module;

import javax.swing.Icon;

public interface IconProvider {
    Icon getAmdIcon();

    Icon getAppIcon();

    Icon getAppIconLarge();

    Icon getBrowserIcon();

    Icon getDiffIcon();

    Icon getFetchIcon();

    Icon getPushIcon();

    Icon getPodsIcon();

    Icon getPmdIcon();

    Icon getSmdIcon();

    Icon getValidateIcon();
}
