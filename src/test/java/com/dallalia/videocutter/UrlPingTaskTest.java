/*
 * Checks that UrlPingTask sends a GET to the URL it is given: a local HTTP server records each
 * request line in a queue, and the test waits for one to arrive.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlPingTaskTest
{
  @Test
  public void executeRequestsTheUrlWhileTheUiThreadGoesOn() throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back through getAddress to build the
    // URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      // A length of -1 answers with no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try
    {
      UrlPingTask task = new UrlPingTask();
      task.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
      task.execute();

      // poll returns null after ten seconds without a request, so the assertion fails instead of
      // the test hanging.
      assertEquals("GET /ping", requests.poll(10, TimeUnit.SECONDS));
    }
    finally
    {
      // A delay of 0 stops at once, also when the assertion failed.
      server.stop(0);
    }
  }
}
