// Stand-in of the IntelliJ Platform: org.jetbrains.ide.BuiltInServerManager (loopback HTTP server on Netty routing to registered handlers).
package org.jetbrains.ide;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.QueryStringDecoder;
import org.jetbrains.io.Responses;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();
  private final List<HttpRequestHandler> handlers = new CopyOnWriteArrayList<>();
  private Channel channel;

  public static BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  public void register(HttpRequestHandler handler) {
    handlers.add(handler);
  }

  public synchronized int getPort() {
    if (channel == null) start();
    return ((InetSocketAddress) channel.localAddress()).getPort();
  }

  public synchronized void start() {
    if (channel != null) return;
    NioEventLoopGroup group = new NioEventLoopGroup(2, r -> {
      Thread t = new Thread(r, "built-in-server");
      t.setDaemon(true);
      return t;
    });
    ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
        .childHandler(new ChannelInitializer<SocketChannel>() {
          @Override
          protected void initChannel(SocketChannel ch) {
            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(16 * 1024 * 1024), new Router());
          }
        });
    // Without the idea.builtin.port property the port is 0, so the system picks any free port,
    // whereas IntelliJ's server tries a fixed default port range; the server is also started
    // lazily on first getPort.
    int port = Integer.getInteger("idea.builtin.port", 0);
    channel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).syncUninterruptibly().channel();
  }

  private final class Router extends SimpleChannelInboundHandler<FullHttpRequest> {
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
      QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
      try {
        for (HttpRequestHandler handler : handlers) {
          if (handler.process(decoder, request, ctx)) return;
        }
        Responses.sendStatus(HttpResponseStatus.NOT_FOUND, ctx.channel(), null);
      } catch (Throwable e) {
        e.printStackTrace();
        if (ctx.channel().isActive()) Responses.sendStatus(HttpResponseStatus.INTERNAL_SERVER_ERROR, ctx.channel(), String.valueOf(e));
      }
    }
  }
}
