package com.sellarel.stub.server;

/**
 * Stand-in server (host side): the fetal heart recordings. The app uploads a record's recording as
 * "{recordid}.mp3" (uploadFile, kept by SubscribeEndpoints) and plays it back from
 * /x/fh/{recordid}.mp3. The "fh" and "fm" records themselves are RecordEndpoints' (sync, get).
 */
public final class FetalEndpoints {

	private FetalEndpoints() {
	}

	public static void register() {
		StubServer.page("/x/fh/", (path, c) -> {
			synchronized (SubscribeEndpoints.class) {
				byte[] file = SubscribeEndpoints.files.get(path.substring("/x/fh/".length()));
				if (file == null)
					throw new Failure(404, path);
				return file;
			}
		});
	}
}
