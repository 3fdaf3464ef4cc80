/*
 * Tests RequestRetrier by sending a three-byte protobuf POST through HttpSender to a local JDK
 * HTTP server that answers with queued status codes. The fixture records when each request
 * arrived, how many attempts the retrier made, on which threads, and every outcome its callback
 * reported. The three tests cover a request that keeps failing and ends in one error after
 * growing, capped delays, one that succeeds on its second try and stops, and one whose connection
 * is refused. Each test sleeps briefly after its expected outcomes to prove that no further
 * outcome or attempt follows.
 */
package com.unity3d.mediation.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import okhttp3.Response;

public class RequestRetrierTest {
    private final HttpSender sender = new HttpSender();
    /**
     * Arrival time of each request at the server, used to measure the delays between attempts.
     */
    private final List<Long> requestTimes = new CopyOnWriteArrayList<>();
    /**
     * Status codes still to be answered, in order. Once the queue is empty, valid requests get
     * 200.
     */
    private final Queue<Integer> statuses = new ConcurrentLinkedQueue<>();
    /**
     * Response codes and exceptions delivered to the outer callback, which the tests poll with a
     * timeout.
     */
    private final LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
    private final AtomicInteger attempts = new AtomicInteger();
    /**
     * Thread that ran each attempt, kept so a test can check that a retry's thread finishes.
     */
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * Starts the server on a free loopback port and returns an /event URL on it. The single root
     * context serves every path.
     */
    private String serve(Integer... answers) throws Exception {
        statuses.addAll(List.of(answers));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestTimes.add(System.currentTimeMillis());
            // Only a POST with a protobuf content type and the three-byte body counts as a proper
            // request. Anything else is answered 400, so a malformed send would show up as a 400
            // outcome.
            boolean protobufPost = exchange.getRequestMethod().equals("POST")
                    && exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/protobuf")
                    && exchange.getRequestBody().readAllBytes().length == 3;
            Integer status = statuses.poll();
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(protobufPost ? status == null ? 200 : status : 400, -1);
            exchange.close();
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/event";
    }

    /**
     * Each attempt counts itself, records its thread and sends the same three bytes to url,
     * handing on the retrier's callback. The outer callback receives whatever the retrier forwards
     * under behavior.
     */
    private void send(RequestRetrier retrier, String url, RetryConfig.FiringBehavior behavior) {
        retrier.execute(callback -> {
            attempts.incrementAndGet();
            threads.add(Thread.currentThread());
            sender.sendAsync(new byte[] {1, 2, 3}, url, callback);
            return Unit.INSTANCE;
        }, "tag", new HttpCallbacks.Callback() {
            public void onError(Exception exception) {
                outcomes.add(exception);
            }

            public void onResponse(Response response) {
                outcomes.add(response.code());
                response.close();
            }
        }, behavior);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void failingRequestIsRetriedWithGrowingCappedDelayThenFails() throws Exception {
        // Four 503s are queued, but the retrier built with 2 and 2500 must stop after three
        // attempts. Under ON_COMPLETION it reports only the final failure.
        send(new RequestRetrier(2, 2500, false), serve(503, 503, 503, 503), RetryConfig.FiringBehavior.ON_COMPLETION);
        Object outcome = outcomes.poll(20, TimeUnit.SECONDS);
        assertEquals("Request failed after 3 attempts: tag", ((Exception) outcome).getMessage());
        assertEquals(3, attempts.get());
        // Delays are measured between server arrivals. The first must be at least 2000 ms, and the
        // second must fall between 2500 and 4000 ms.
        long firstDelay = requestTimes.get(1) - requestTimes.get(0);
        long secondDelay = requestTimes.get(2) - requestTimes.get(1);
        assertTrue("first delay " + firstDelay, firstDelay >= 2000);
        assertTrue("second delay " + secondDelay, secondDelay >= 2500 && secondDelay < 4000);
        Thread.sleep(300);
        // No second outcome follows the final failure.
        assertEquals(0, outcomes.size());
    }

    @Test
    public void requestSucceedingOnLaterAttemptStopsRetrying() throws Exception {
        // The retrier would allow more tries, but the 200 on the second attempt ends it. Under
        // PER_ATTEMPT both the 500 and the 200 are forwarded.
        send(new RequestRetrier(5, 50, false), serve(500, 200), RetryConfig.FiringBehavior.PER_ATTEMPT);
        assertEquals(500, outcomes.poll(20, TimeUnit.SECONDS));
        assertEquals(200, outcomes.poll(20, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(2, attempts.get());
        assertEquals(0, outcomes.size());
        // the retry's thread ends once its attempt has run
        threads.get(1).join(10000);
        assertFalse(threads.get(1).isAlive());
    }

    @Test
    public void refusedConnectionIsRetriedThenReportedAsError() throws Exception {
        // Binding and closing a socket leaves a port that refuses connections.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        send(new RequestRetrier(1, 50, false), "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port,
                RetryConfig.FiringBehavior.PER_ATTEMPT);
        // Under PER_ATTEMPT, each of the two attempts reports its ConnectException to the
        // callback.
        assertTrue(outcomes.poll(20, TimeUnit.SECONDS) instanceof java.net.ConnectException);
        assertTrue(outcomes.poll(20, TimeUnit.SECONDS) instanceof java.net.ConnectException);
        Thread.sleep(300);
        assertEquals(2, attempts.get());
        assertEquals(0, outcomes.size());
    }
}
