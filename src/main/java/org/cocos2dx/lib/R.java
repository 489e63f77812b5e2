package org.cocos2dx.lib;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int done = 2131558428;
		public static final int go = 2131558429;
		public static final int next = 2131558433;
		public static final int search = 2131558434;
		public static final int send = 2131558436;

		private string() {
		}
	}
}
