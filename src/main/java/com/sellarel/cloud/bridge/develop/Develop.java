/*
 * Holds a fixed flag and two sample JSON strings laid out the way AuthorizedArgs.parse reads them.
 * The first has an open code, a data block with request fields and nested params, a profile and an
 * options list. The second has a sync id, an access token and an expiry next to the same data
 * block.
 */
package com.sellarel.cloud.bridge.develop;

/**
 * 开发模型用的
 * 
 */
public class Develop {

	/**
	 * A static final boolean is a compile-time constant, so its value is inlined into every class
	 * that reads it, and changing it needs those classes recompiled.
	 */
	public static final boolean isDevMode = true;

	/**
	 * Passing this to AuthorizedArgs.parse stores open_code, so isOnlyAllowRegister returns true,
	 * and it adds one Option whose value Y makes isAllowed true.
	 */
	public static final String DEVARG1 = "{\n"
			+ "    \"open_code\": \"OPEN_CODE_PLACEHOLDER\",\n"
			+ "    \"data\": {\n"
			+ "        \"requestid\": \"24\",\n"
			+ "        \"action\": \"measure\",\n"
			+ "        \"params\": {\n"
			+ "            \"module\": \"bs\",\n"
			+ "            \"client_id\": \"CLIENT_ID_PLACEHOLDER\",\n"
			+ "            \"serial\": \"1432117100\",\n"
			+ "            \"signature\": \"SIGNATURE_PLACEHOLDER\"\n"
			+ "        }\n"
			+ "    },\n"
			+ "    \"profile\": {\n"
			+ "        \"nickname\": \"demo_user\",\n"
			+ "        \"birthday\": \"1990-01-01\",\n"
			+ "        \"gender\": \"男\",\n"
			+ "        \"phone\": \"10000000000\"\n" + "    },\n"
			+ "    \"options\": [\n" + "        {\n"
			+ "            \"title\": \"允许同步我的测量数据\",\n"
			+ "            \"name\": \"allowsync\",\n"
			+ "            \"value\": \"Y\"\n" + "        }\n" + "    ]\n"
			+ "}";

	/**
	 * There is no open_code key here, so parse stores null for it and isOnlyAllowRegister returns
	 * false; the number syncid 23 is read with getString and kept as the text 23.
	 */
	public static final String DEVARG2 = "{\n"
			+ "  \"syncid\": 23,\n"
			+ "  \"access_token\": \"ACCESS_TOKEN_PLACEHOLDER\",\n"
			+ "  \"expires_in\": 86400,\n" + "  \"data\": {\n"
			+ "    \"requestid\": \"24\",\n" + "    \"action\": \"measure\",\n"
			+ "    \"params\": {\n" + "      \"module\": \"bs\",\n"
			+ "      \"client_id\": \"CLIENT_ID_PLACEHOLDER\",\n"
			+ "      \"serial\": \"1432117100\",\n"
			+ "      \"signature\": \"SIGNATURE_PLACEHOLDER\"\n"
			+ "    }\n" + " }\n" + "}";
}
