/*
 * Builds signed request URLs for a forecast web interface and turns the interface's numeric codes
 * into display text. getInterfaceURL assembles the query and signs it through getKey, which
 * Base64- and URL-encodes the HMAC-SHA1 digest from HmacSHA1Encrypt. main supplies the current
 * time and the static citycode. getWheather maps one condition code to a label, getwheatherstr
 * merges a pair of codes, and gettemp orders two temperatures into a range.
 */
package com.ralratra.weather;

import android.annotation.SuppressLint;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WeatherUtil {
	public static String citycode = "101040500";
	private static final String url_header = "http://webapi.weather.com.cn/data/?";
	private static final String private_key = "YOUR_PRIVATE_KEY";
	private static final String appid = "YOUR_APP_ID";
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";

	/**
	 * 实现天气的加密算法
	 * @param encryptText
	 * @param encryptKey
	 * @return
	 * @throws Exception
	 */
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws Exception {
		// Key and text are both converted with UTF-8 before hashing, so the 20-byte digest depends
		// on that encoding.
		byte[] data = encryptKey.getBytes(ENCODING);
		SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
		Mac mac = Mac.getInstance(MAC_NAME);
		mac.init(secretKey);
		byte[] text = encryptText.getBytes(ENCODING);
		byte[] arrayOfByte1 = mac.doFinal(text);
		return arrayOfByte1;
	}
	
	/**
	 * 先进行BASE64Encoder加密
	 * @param encryptText
	 * @param encryptKey
	 * @return
	 * @throws Exception
	 */
	public static String getKey(String encryptText, String encryptKey)
			throws Exception {
		String ret_Key = null;
		try {
			BASE64Encoder base64Encoder = new BASE64Encoder();
			byte[] ret_Text = HmacSHA1Encrypt(encryptText, encryptKey);
			// The digest is Base64-encoded and then URL-encoded, so characters such as '+', '/'
			// and '=' survive as a query value.
			ret_Key = URLEncoder.encode(base64Encoder.encode(ret_Text),
					ENCODING);
		} catch (Exception e) {
		}
		// Any exception from hashing or encoding is swallowed above, so callers get null instead
		// of a key.
		return ret_Key;
	}

	/**
	 * 根据参数调用接口的URL
	 * @param areaid
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static String getInterfaceURL(String areaid, String type,
			String date) throws Exception {
		String ret_url = url_header + "areaid=" + areaid;
		ret_url += "&type=" + type;
		ret_url += "&date=" + date;
		ret_url += "&appid=";
		// The signature covers the URL up to "&appid=" followed by the full appid, while the URL
		// itself carries only its first six characters.
		String ret_key = getKey(ret_url + appid, private_key);
		// substring(0, 6) throws StringIndexOutOfBoundsException when appid is shorter than six
		// characters.
		String ret_appid = appid.substring(0, 6);
		ret_url += ret_appid + "&key=" + ret_key;
		return ret_url;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String main(){
		// The pattern gives a 12-digit timestamp to the minute, which becomes the date parameter
		// and so part of the signed text.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		String date = simpleDateFormat.format(new Date());
		String type = "forecast3d";
		String url = null;
		try {
			url = getInterfaceURL(citycode, type,date);
			System.out.println(url);
		} catch (Exception e) {
			// On failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Codes 0 to 31 and 53 have labels; any other number, such as 99, leaves null, and a
	 * non-numeric code throws NumberFormatException.
	 */
	public static String getWheather(String code){
		int num = Integer.parseInt(code);
		String result = null;
		switch (num) {
		case 0:
			result = "晴";
			break;
		case 1:
			result = "多云";
			break;
		case 2:
			result = "阴";
			break;
		case 3:
			result = "阵雨";
			break;
		case 4:
			result = "雷阵雨";
			break;
		case 5:
			result = "雷阵雨伴有冰雹";
			break;
		case 6:
			result = "雨夹雪";
			break;
		case 7:
			result = "小雨";
			break;
		case 8:
			result = "中雨";
			break;
		case 9:
			result = "大雨";
			break;
		case 10:
			result = "暴雨";
			break;
		case 11:
			result = "大暴雨";
			break;
		case 12:
			result = "特大暴雨";
			break;
		case 13:
			result = "阵雪";
			break;
		case 14:
			result = "小雪";
			break;
		case 15:
			result = "中雪";
			break;
		case 16:
			result = "大雪";
			break;
		case 17:
			result = "暴雪";
			break;
		case 18:
			result = "雾";
			break;
		case 19:
			result = "冻雨";
			break;
		case 20:
			result = "沙尘暴";
			break;
		case 21:
			result = "小到中雨";
			break;
		case 22:
			result = "中到大雨";
			break;
		case 23:
			result = "大到暴雨";
			break;
		case 24:
			result = "暴雨到大暴雨";
			break;
		case 25:
			result = "大暴雨到特大暴雨";
			break;
		case 26:
			result = "小到中雪";
			break;
		case 27:
			result = "中到大雪";
			break;
		case 28:
			result = "大到暴雪";
			break;
		case 29:
			result = "浮尘";
			break;
		case 30:
			result = "扬沙";
			break;
		case 31:
			result = "强沙尘暴";
			break;
		case 53:
			result = "霾";
 			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Returns fa unless it is null or empty, otherwise fb as is, even if fb is empty too.
	 */
	private static String getwheatherimg(String fa,String fb){
		String tq = fb;
		if(fa != null && !"".equals(fa)){
			tq = fa;
		}
		return tq;
	}

	/**
	 * 返回图片对应的天气状况
	 * @param fa
	 * @param fb
	 * @return
	 */
	public static String getwheatherstr(String fa,String fb){
		String tq = getwheatherimg(fa,fb);
		String weatherstr = null;
		// Joins two labels with "转" only when both codes are present, differ and neither is 99: fa
		// "1", fb "7" gives label 1 + "转" + label 7; fa "99", fb "7" falls to the else branch with
		// tq "99" and yields null.
		if(fa != null && !"".equals(fa) && fb != null && !"".equals(fb) && Integer.parseInt(fa) != Integer.parseInt(fb) && Integer.parseInt(fa) != 99 && Integer.parseInt(fb) != 99){
			weatherstr = getWheather(fa)+"转"+getWheather(fb);
		}else{
			weatherstr = getWheather(tq);
		}
		return weatherstr;
	}
	
	/**
	 * 返回具体温度
	 * @param fc
	 * @param fd
	 * @return
	 */
	public static String gettemp(String fc,String fd){
		String wd = null;
		// With fc present both must parse as integers and the smaller comes first: fc "12", fd "5"
		// gives "5~12 ℃"; equal values use the else branch. Without fc only fd is shown.
		if(fc != null && !"".equals(fc)){
			int intfc = Integer.parseInt(fc);
			int intfd = Integer.parseInt(fd);
			if (intfc < intfd ) {
				wd = fc+"~"+fd+" ℃";
			}else {
				wd = fd+"~"+fc+" ℃";
			}
		}else{
			wd = fd+" ℃";
		}
		return wd;
	}
}
