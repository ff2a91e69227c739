// Stand-in for the payment service, a billing service that cannot be had here. It serves
// POST /checkorder.aspx over HTTPS on 127.0.0.1:443 with a TLS key made for the run, which this
// JVM then trusts. A sign other than MD5(scode + orderid + key) gets 403; otherwise it answers
// "unpaid" for every order, or "paid" for one that the test's own call marked paid.
package com.obrelio.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayService {

	private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private final HttpsServer server;

	public PayService(String key) throws Exception {
		File keyStore = File.createTempFile("pay-service", ".p12");
		keyStore.delete();
		char[] password = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "pay-service", "-dname", "CN=pay-service.example",
				"-ext", "SAN=dns:pay-service.example", "-validity", "2", "-keystore", keyStore.getPath(),
				"-storepass", new String(password)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keyStore, password), password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		MessageDigest md5 = MessageDigest.getInstance("MD5");

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/checkorder.aspx", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = field.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
			String orderid = form.get("orderid");
			String sign = String.format("%032x", new BigInteger(1,
					md5.digest((form.get("scode") + orderid + key).getBytes(StandardCharsets.UTF_8))));
			if (!"POST".equals(exchange.getRequestMethod()) || !sign.equals(form.get("sign"))) {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
				return;
			}
			byte[] answer = ((paidOrders.contains(orderid) ? "paid" : "unpaid") + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	public void markPaid(String orderid) {
		paidOrders.add(orderid);
	}

	public void stop() {
		server.stop(0);
	}
}
