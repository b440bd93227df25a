package cknb.seosan.city.network;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * The cast in httpConnectionPostData accepts only https URLs.
 */
public class HttpConnection {

	public final static int STATE_ALL_DISCONNECT		= 0;
	public final static int STATE_MAIN_CONNECT			= 1;
	private String versionurl, checkupdate;
	/**
	 * The connection is an instance field, so calls on the same object share it.
	 */
	private HttpURLConnection conn				= null;
	public static int		CONNECTION_TIMEOUT	= 1000;
	public static int			READ_TIMEOUT	= 1000;
	public static long time;

	Handler handler;
	Context context;

	public HttpConnection(Context context)
	{
		super();
		this.context = context;
		this.handler = null;
	}

	public HttpConnection(Context context, Handler handler)
	{
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns the body only on status 200, with every line ending in "\n". Any other status or any
	 * exception returns null. A null data sends no body and keeps the default method.
	 */
	public String httpConnectionPostData(String urls, String data)
	{
		String resultBuffer = null;
		try
		{
			// URL 객체를 선언한다.
			URL url = new URL(urls);
			// Url 객체에 접속한다.
			conn	= (HttpsURLConnection)url.openConnection();
			if (conn != null)
			{
				try
				{
					if (data != null)
					{
						// 캐시 사용 설정
						conn.setDefaultUseCaches(false);
						// 서버로부터 데이터를 읽어오도록 설정한다
						conn.setDoInput(true);
						// 서버로 데이터를 전송하도록 설정한다
						conn.setDoOutput(true);
						// 요청 방식을 설정한다. (GET, POST)
						conn.setRequestMethod("POST");
						// 데이터 길이 설정
						conn.setFixedLengthStreamingMode(data.getBytes("UTF-8").length);

						// 뷰에서 넘겨온 데이터를 작성한다. utf-8
						PrintWriter writer = new PrintWriter(new OutputStreamWriter(
								conn.getOutputStream(), "UTF-8"));
						writer.print(data);
						// 전송한다.
						writer.flush();
						writer.close();
					}
					// 접속한다.
					if (conn.getResponseCode() == 200)
					{
						// 정상적으로 접속하였을 경우
						// 레스폰스 리더를 획득한다.
						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						StringBuilder content = new StringBuilder();
						while (true)
						{
							String line = in.readLine();
							if (line == null)
							{
								break;
							}
							// html 이관된 데이터를 스트링 버퍼에 넣는다.
							content.append(line + "\n");
						}
						resultBuffer = content.toString();
						in.close(); // 스트림을 닫는다.
						return resultBuffer;
					}
				}
				catch (RuntimeException e)
				{// 에러처리 부분
					e.printStackTrace();
				}
				catch (EOFException e)
				{// 예외처리 부분
					e.printStackTrace();
				}
				catch (SSLHandshakeException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{// 기타
					e.printStackTrace();
				}
			}
		}
		catch (IOException e)
		{
			// URL 생성 또는 접속 실패시
			e.printStackTrace();
		}
		catch (Exception e)
		{// 기타
			e.printStackTrace();
			conn.getErrorStream();
		}
		finally
		{
			// 연결을 종료한다
			if (conn != null)
			{
				conn.disconnect();
				conn = null;
			}
		}
		return null;
	}

}
