package cknb.seosan.city.network;

/**
 * Both constants are public static final, so callers compile the values in and must be rebuilt
 * after a change.
 */
public class ConfigURL {

	//app용 URL
	public final static String SEOSAN_URL = "https://transit.example/city/app";

	//위치정보 퍼미션 확인
	public static final int APP_PERMISSION_LOCATION = 123456;
}
