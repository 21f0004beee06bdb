/*
 * Runs BaseDao.httpinvoke against a refused port and against a local HttpServer that returns fixed
 * bodies. It checks the code and message of the ResultDesc for a network failure, for a reply that
 * is not JSON, and for a JSON status other than 200.
 */
package com.fenrotro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenrotro.bean.ResultDesc;
import com.sun.net.httpserver.HttpServer;
import com.teldavio.jyjyhk.R;

import android.content.Context;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {
	private HttpServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final BaseDao dao = new BaseDao(ctx);

	@After
	public void stop() {
		// Stops the server after each test that started one; a delay of 0 closes it at once.
		if (server != null) server.stop(0);
	}

	/** A server on localhost that answers every request with the given body; returns its base url. */
	private String answering(String body) throws Exception {
		// Port 0 lets the system pick a free port, so tests do not collide.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
		server.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange to send no body, whereas 0 would mean a chunked
			// body of unknown length.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void unreachableServerGives500WithTheNetworkMessage() throws Exception {
		int port;
		// Binds a free port and closes it at once, so the request that follows most likely finds
		// nothing listening and gets refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			port = s.getLocalPort();
		}
		ResultDesc r = dao.httpinvoke("http://localhost:" + port + "/phoneGTrackBags.action", "{'uid':'1'}");
		assertFalse(r.isSuccess());
		assertEquals("500", r.getCode());
		// A connection failure is reported as code "500", with the app's networkAnomaly string as
		// the message.
		assertEquals(ctx.getString(R.string.networkAnomaly), r.getDesc());
	}

	@Test
	public void replyThatIsNotJsonGives106() throws Exception {
		ResultDesc r = dao.httpinvoke(answering("<html>502 Bad Gateway</html>") + "phoneGTrackBags.action", "{}");
		assertFalse(r.isSuccess());
		assertEquals("106", r.getCode());
		// An HTML error page cannot be read as JSON and gives code "106".
		assertEquals("响应数据格式转换错误", r.getDesc());
	}

	@Test
	public void statusOtherThan200FailsWithTheRepliesMessage() throws Exception {
		ResultDesc r = dao.httpinvoke(answering("{\"status\":\"1103\",\"message\":\"密码错误\"}") + "phoneGReg.action", "{}");
		assertFalse(r.isSuccess());
		assertEquals("1103", r.getCode());
		// The reply's own status and message are copied into the result as code and desc.
		assertEquals("密码错误", r.getDesc());
	}
}
