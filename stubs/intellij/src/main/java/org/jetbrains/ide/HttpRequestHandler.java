// Stand-in of the IntelliJ Platform: org.jetbrains.ide.HttpRequestHandler (a handler of the built-in server).
package org.jetbrains.ide;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

public abstract class HttpRequestHandler {
  /** @return true when this handler answered the request */
  public abstract boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws Exception;
}
