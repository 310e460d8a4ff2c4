package com.sellarel.stub.server;

import com.google.gson.JsonElement;

/**
 * Stand-in server (host side): one API method. The returned element becomes "result" of the
 * reply; a JsonArray is wrapped as {"root": [...]}, null as {}.
 */
public interface Endpoint {

	JsonElement handle(Call c) throws Failure;
}
