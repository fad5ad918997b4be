/*
 * Routes traffic-statistics calls through one backend, chosen once in the static initializer by
 * the running platform level. On level 14 and up, every call goes to the platform TrafficStats.
 * Below that, a fallback keeps only a per-thread tag and ignores counts and socket tagging.
 * Callers use only the static methods, and the class cannot be instantiated.
 */
package app.stats;

import android.net.TrafficStats;
import android.os.Build;

import java.net.Socket;
import java.net.SocketException;

public final class TrafficStatsCompat {

	/**
	 * The contract both backends implement; the static methods below forward to it one for one.
	 */
	interface StatsBackend {
		public void clearThreadStatsTag();

		public int getThreadStatsTag();

		public void incrementOperationCount(int operationCount);

		public void incrementOperationCount(int tag, int operationCount);

		public void setThreadStatsTag(int tag);

		public void tagSocket(Socket socket) throws SocketException;

		public void untagSocket(Socket socket) throws SocketException;
	}

	/**
	 * Forwards each call unchanged to TrafficStats.
	 */
	static class Api14Stats implements StatsBackend {

		public Api14Stats() {
		}

		@Override
		public void clearThreadStatsTag() {
			TrafficStats.clearThreadStatsTag();
		}

		@Override
		public int getThreadStatsTag() {
			return TrafficStats.getThreadStatsTag();
		}

		@Override
		public void incrementOperationCount(int operationCount) {
			TrafficStats.incrementOperationCount(operationCount);
		}

		@Override
		public void incrementOperationCount(int tag, int operationCount) {
			TrafficStats.incrementOperationCount(tag, operationCount);
		}

		@Override
		public void setThreadStatsTag(int tag) {
			TrafficStats.setThreadStatsTag(tag);
		}

		@Override
		public void tagSocket(Socket socket) throws SocketException {
			TrafficStats.tagSocket(socket);
		}

		@Override
		public void untagSocket(Socket socket) throws SocketException {
			TrafficStats.untagSocket(socket);
		}
	}

	/**
	 * Fallback backend: the tag is stored per thread, so getThreadStatsTag returns what
	 * setThreadStatsTag stored on the same thread, while operation counts and socket calls do
	 * nothing.
	 */
	static class LegacyStats implements StatsBackend {

		private static class ThreadTag {
			/**
			 * -1 marks "no tag"; each thread starts at -1, and clearThreadStatsTag restores that
			 * value.
			 */
			public int tag = -1;
		}

		/**
		 * initialValue hands each thread its own holder on its first get, so set and clear can
		 * mutate that holder in place without calling ThreadLocal.set.
		 */
		private ThreadLocal<ThreadTag> threadTags = new ThreadLocal<ThreadTag>() {
			@Override
			protected LegacyStats.ThreadTag initialValue() {
				return createThreadTag();
			}

			protected ThreadTag createThreadTag() {
				return new ThreadTag();
			}
		};

		public LegacyStats() {
		}

		@Override
		public void clearThreadStatsTag() {
			threadTags.get().tag = -1;
		}

		@Override
		public int getThreadStatsTag() {
			return threadTags.get().tag;
		}

		@Override
		public void incrementOperationCount(int operationCount) {
		}

		@Override
		public void incrementOperationCount(int tag, int operationCount) {
		}

		@Override
		public void setThreadStatsTag(int tag) {
			threadTags.get().tag = tag;
		}

		@Override
		public void tagSocket(Socket socket) {
		}

		@Override
		public void untagSocket(Socket socket) {
		}
	}

	/**
	 * Assigned exactly once, by the static block, before any static method can run.
	 */
	private static StatsBackend impl;

	static {
		if (Build.VERSION.SDK_INT >= 14) {
			impl = new Api14Stats();
		} else {
			impl = new LegacyStats();
		}
	}

	public static void clearThreadStatsTag() {
		impl.clearThreadStatsTag();
	}

	public static int getThreadStatsTag() {
		return impl.getThreadStatsTag();
	}

	public static void incrementOperationCount(int operationCount) {
		impl.incrementOperationCount(operationCount);
	}

	public static void incrementOperationCount(int tag, int operationCount) {
		impl.incrementOperationCount(tag, operationCount);
	}

	public static void setThreadStatsTag(int tag) {
		impl.setThreadStatsTag(tag);
	}

	/**
	 * On the fallback backend this returns normally and leaves the socket untouched.
	 */
	public static void tagSocket(Socket socket) throws SocketException {
		impl.tagSocket(socket);
	}

	public static void untagSocket(Socket socket) throws SocketException {
		impl.untagSocket(socket);
	}

	private TrafficStatsCompat() {
	}
}
