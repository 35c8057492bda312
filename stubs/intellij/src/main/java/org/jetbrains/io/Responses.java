// Stand-in of the IntelliJ Platform: org.jetbrains.io.Responses (sending Netty HTTP responses).
package org.jetbrains.io;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.nio.charset.StandardCharsets;

public final class Responses {
  private Responses() {}

  public static void send(HttpResponse response, Channel channel, boolean close) {
    if (response instanceof FullHttpResponse full) {
      response.headers().set(HttpHeaderNames.CONTENT_LENGTH, full.content().readableBytes());
    }
    if (close) response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE);
    var future = channel.writeAndFlush(response);
    if (close) future.addListener(ChannelFutureListener.CLOSE);
  }

  public static void sendStatus(HttpResponseStatus status, Channel channel, String description) {
    String text = description == null ? status.toString() : description;
    FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
        Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
    response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
    // The connection is always closed after a status response, because no request is passed in
    // whose keep-alive could be honoured.
    send(response, channel, true);
  }
}
