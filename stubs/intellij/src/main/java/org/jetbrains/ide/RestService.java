// Stand-in of the IntelliJ Platform: org.jetbrains.ide.RestService (REST handler under /api/<serviceName> of the built-in server).
package org.jetbrains.ide;

import com.intellij.ide.DataManager;
import com.intellij.openapi.project.Project;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.io.Responses;

import java.net.InetAddress;
import java.net.URI;

public abstract class RestService extends HttpRequestHandler {
  protected abstract String getServiceName();

  protected boolean isMethodSupported(HttpMethod method) {
    return method == HttpMethod.GET;
  }

  protected boolean isHostTrusted(FullHttpRequest request, QueryStringDecoder urlDecoder) {
    String host = request.headers().get("Host");
    if (host == null) return false;
    try {
      // Trust rests only on the Host header naming a loopback address, whereas IntelliJ's
      // RestService also checks Origin and Referer and can ask the user.
      return InetAddress.getByName(URI.create("http://" + host).getHost()).isLoopbackAddress();
    } catch (Exception e) {
      return false;
    }
  }

  /** @return an error message, or null when the request was answered */
  public abstract String execute(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws Exception;

  public static Project getLastFocusedOrOpenedProject() {
    return DataManager.getLastProject();
  }

  @Override
  public boolean process(QueryStringDecoder urlDecoder, FullHttpRequest request, ChannelHandlerContext context) throws Exception {
    String prefix = "/api/" + getServiceName();
    String path = urlDecoder.path();
    if (!path.equals(prefix) && !path.startsWith(prefix + "/")) return false;
    if (!isMethodSupported(request.method())) {
      Responses.sendStatus(HttpResponseStatus.METHOD_NOT_ALLOWED, context.channel(), null);
    } else if (!isHostTrusted(request, urlDecoder)) {
      Responses.sendStatus(HttpResponseStatus.FORBIDDEN, context.channel(), null);
    } else {
      String error = execute(urlDecoder, request, context);
      if (error != null && !error.isEmpty() && context.channel().isActive()) {
        Responses.sendStatus(HttpResponseStatus.BAD_REQUEST, context.channel(), error);
      }
    }
    return true;
  }
}
