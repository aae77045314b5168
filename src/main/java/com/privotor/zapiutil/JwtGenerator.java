package com.privotor.zapiutil;

import java.util.Date;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

/**
 * The Class JwtGenerator.
 */
public class JwtGenerator {

	/** The account id. */
	private String accountId;

	/** The secret key. */
	private String secretKey;

	/** The access key. */
	private String accessKey;

	/** The query string hash of the next request. */
	private String qsh;

	/** Instantiates a new jwt generator, with the secret key before the access key. */
	public JwtGenerator(String accountId, String secretKey, String accessKey) {
		this.accountId = accountId;
		this.secretKey = secretKey;
		this.accessKey = accessKey;
	}

	/** Sets the qsh of the next request and returns this generator. */
	public JwtGenerator setQsh(String qsh) {
		this.qsh = qsh;
		return this;
	}

	/** Generates a jwt token for the qsh last set, signed with the secret key. */
	public String generateJwtToken() {
		long now = System.currentTimeMillis();
		return JWT.create()//
				.withSubject(accountId)//
				.withIssuer(accessKey)//
				.withClaim("qsh", qsh)//
				.withIssuedAt(new Date(now))//
				.withExpiresAt(new Date(now + 5 * 60 * 1000))//
				.sign(Algorithm.HMAC256(secretKey));
	}

}
