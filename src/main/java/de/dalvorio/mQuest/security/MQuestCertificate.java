/*
 * Constants for certificate pinning. Host names five server hosts, and Pin keeps six base64
 * SHA-256 pins as private fields that can be read from outside only through the ALL array. Nothing
 * here ties a pin to a host; any such matching is left to the code that reads these names and
 * arrays.
 */
package de.dalvorio.mQuest.security;

public class MQuestCertificate {

	public static class Host {
		public static final String QS5 = "server5.example";
		public static final String QS9 = "server9.example";
		public static final String AZURE_STAGING = "survey-staging.example";
		public static final String AZURE_PROD = "survey-prod.example";
		public static final String QS3 = "server3.example";
	}

	// sha256 pins
	public static class Pin {
		private static final String DST_ROOT_CA_X3 = "Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=";
		private static final String DIGICERT_GLOBAL_ROOT_CA_G2  = "i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY=";
		private static final String DIGICERT_GLOBAL_ROOT_CA = "r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=";

		private static final String ISRG_ROOT_X2 = "diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=";
		private static final String ISRG_ROOT_X1 = "C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=";

		private static final String DALVORIO_CA = "bbm0/1XzNsUCZ+ONiQWOq5K7708+zeJAHjk+FlQm5Bg=";
		
		/**
		 * Lists each of the six private pins once, so a pin added above stays unreachable from
		 * outside until it is also added to this array.
		 */
		public static final String[] ALL = { DIGICERT_GLOBAL_ROOT_CA, DIGICERT_GLOBAL_ROOT_CA_G2, DST_ROOT_CA_X3, ISRG_ROOT_X1, ISRG_ROOT_X2, DALVORIO_CA};
	}

}
