package com.tordera.diabetesplus.typ1;

import com.tordera.diabetesplus.typ1.enums.HostType;

import java.util.Locale;

/**
 * Holds only static app-wide values for server requests and locale-neutral formatting.
 */
public class Constants {

	/**
	 * User-Agent, der für Serveranfragen
	 * verwendet wird.
	 */
	public static final String USER_AGENT = "DiabetesPlus (Typ1) AndroidApp";

	/**
	 * HTTP-Timeout in Millisekunden.
	 */
	public static final int HTTP_TIMEOUT = 20 * 1000;

	/**
	 * Ein "neutrales" Locale.
	 */
	public static final Locale NEUTRAL_LOCALE = Locale.US;

	/**
	 * Package-Name der Diabetes+ Connect App.
	 */
	public static final String DIABETES_CONNECT_PACKAGE_NAME = "com.tordera.diabetesconnect.android";

	/**
	 * Hosts des DiabetesConnect-Servers
	 */
	public abstract static class DiabetesConnectHost {

		/**
		 * HostType selecting which of the hosts below is in use.
		 */
		public static final HostType CURRENT_HOST = HostType.PROD;

		/**
		 * Adresse des lokalen Servers
		 */
		public static final String LOCALHOST = "10.20.30.100";
		/**
		 * Bare host names or addresses, with no scheme, port or path.
		 */
		public static final String DEV = "dev.api.sync-host.example";
		public static final String PROD = "api.sync-host.example";

	}

	/**
	 * URLs die auf dem DiabetesConnectServer aufgerufen
	 * werden sollen.
	 */
	public abstract static class DiabetesConnectURL {

		/**
		 * URL REST API.
		 */
		public static final String REST_API = "rest-api";

		/**
		 * URL der Import Seite.
		 */
		public static final String IMPORT = "import";
	}
}
