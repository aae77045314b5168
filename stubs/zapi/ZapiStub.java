package zapi;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the cloud REST API, not the real service: it answers ZapiClientV1 on 127.0.0.1.
 */
public class ZapiStub {

	/** The path of the execution requests, after /connect. */
	private static final String EXECUTION_PATH = "/public/rest/api/1.0/execution";

	/** The json mapper. */
	private final ObjectMapper mapper = new ObjectMapper();

	/** The statuses by id, as {"id", "name"}. */
	private final Map<Integer, ObjectNode> statuses = new LinkedHashMap<>();

	/** The stored executions by id. */
	private final Map<String, ObjectNode> executions = new LinkedHashMap<>();

	/** The access key. */
	private final String accessKey;

	/** The verifier of the tokens. */
	private final JWTVerifier verifier;

	/** The http server. */
	private final HttpServer server;

	/** Starts a stand-in on the port (0 for any free port) with the access key and secret key. */
	public ZapiStub(int port, String accessKey, String secretKey) throws IOException {
		this.accessKey = accessKey;
		verifier = JWT.require(Algorithm.HMAC256(secretKey)).withIssuer(accessKey).build();
		String[] names = { "UNEXECUTED", "PASS", "FAIL", "WIP", "BLOCKED" };
		for (int i = 0; i < names.length; i++) {
			int id = i == 0 ? -1 : i;
			statuses.put(id, mapper.createObjectNode().put("id", id).put("name", names[i]));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/connect", this::handle);
		server.start();
	}

	/** Gets the base url. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/connect";
	}

	/** Stops the server. */
	public void stop() {
		server.stop(0);
	}

	/** Answers one request. */
	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().substring("/connect".length());
		String id = path.startsWith(EXECUTION_PATH + "/") ? path.substring(EXECUTION_PATH.length() + 1) : "";
		if (!authorized(exchange, method, path)) {
			send(exchange, 401, mapper.createObjectNode().put("error", "not authorized"));
			return;
		}
		JsonNode body = mapper.readTree(exchange.getRequestBody());
		if ("GET".equals(method) && path.equals(EXECUTION_PATH + "/statuses")) {
			send(exchange, 200, statuses.values());
		} else if ("POST".equals(method) && path.equals(EXECUTION_PATH)) {
			if (!body.hasNonNull("projectId") || !body.hasNonNull("issueId")) {
				send(exchange, 400, mapper.createObjectNode().put("error", "projectId and issueId are required"));
				return;
			}
			ObjectNode execution = ((ObjectNode) body).put("id", String.valueOf(executions.size() + 1));
			if (setStatus(exchange, execution, body)) {
				executions.put(execution.get("id").asText(), execution);
			}
		} else if ("PUT".equals(method) && executions.containsKey(id)) {
			setStatus(exchange, executions.get(id), body);
		} else {
			send(exchange, 404, mapper.createObjectNode().put("error", "not found"));
		}
	}

	/** Tells whether a request carries the access key and a valid token for its method and path. */
	private boolean authorized(HttpExchange exchange, String method, String path) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		try {
			return accessKey.equals(exchange.getRequestHeaders().getFirst("zapiAccessKey")) && auth != null
					&& auth.startsWith("JWT ")
					&& hash(method + "&" + path + "&").equals(verifier.verify(auth.substring(4)).getClaim("qsh").asString());
		} catch (JWTVerificationException e) {
			return false;
		}
	}

	/** Sets an execution's status from the body's status.id (UNEXECUTED by default) and answers it, or 400. */
	private boolean setStatus(HttpExchange exchange, ObjectNode execution, JsonNode body) throws IOException {
		int id = body.path("status").path("id").asInt(-1);
		if (!statuses.containsKey(id)) {
			send(exchange, 400, mapper.createObjectNode().put("error", "unknown status " + id));
			return false;
		}
		execution.set("status", statuses.get(id));
		send(exchange, 200, mapper.createObjectNode().set("execution", execution));
		return true;
	}

	/** Sends a json reply. */
	private void send(HttpExchange exchange, int code, Object reply) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Gets the lowercase hex SHA-256 of a text. */
	private static String hash(String text) {
		try {
			return String.format("%064x",
					new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the stand-in by hand, with the port, access key and secret key. */
	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in listening at " + new ZapiStub(Integer.parseInt(args[0]), args[1], args[2]).getUrl());
	}

}
