/*
 * Static client for a JSON-over-HTTPS service. Each public method packs its arguments, often taken
 * from a UserInfo, into a JSONObject using the key constants below. It posts that object to one
 * endpoint built from BASE_URL and turns the reply into a bean. Every call goes through
 * HttpRequest.executePostRequest with an anonymous ResponseHandler: handleResponse parses the
 * stream with JsonHelper.parseJson, and handleException covers a failed request. The handler
 * writes into a one-element array or a wrapper that the outer method created, and the outer method
 * reads that holder as soon as the post call returns. Some methods report a failed request as a
 * bean carrying ERROR_CODE_SERVER_ABNORMAL, while others just return null.
 */
package com.AlleMex.iAuto.webservice;

import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.BookableTime;
import com.AlleMex.iAuto.bean.CommonNotify;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.GeneralResponse;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.SysDataCheck;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.util.UtilTools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Has no instance state. Every call builds its own JSONObject and handler, so the methods share
 * only the static constants.
 */
public class WebIF {
	
	//json 字段定义 
	public static final String CAR_NUMBER = "CarNumber";
	public static final String USER_NAME = "UserName";
	public static final String CAR_CODE = "CarCode";
	public static final String ENGINE_NUM = "EngineNumber";
	public static final String FACTORY_NAME = "FactoryName";
	public static final String CAR_TYPE = "CarType";
	public static final String CAR_MILEAGE = "Mileage";
	public static final String CAR_LAST_MILEAGE = "LastMileage";
	public static final String LAST_MAINTAIN_TIME = "LastTime";
	public static final String USER_GUID = "UserGuid";
	public static final String GUID = "Guid";
	/**
	 * Private because only SubmitBook sends an operation code, and it always sends
	 * SERVER_OPERATION_ADD.
	 */
	private static final String USER_OPER = "UserOperate";
	private static final String REQ_BOOK_DATE = "BookingDate";
	public static final String AVAILABLE_BOOK_DATE = "TimeMap";
	public static final String USER_BOOK_GUID = "BespokeGuid";
	public static final String USER_BOOK_DATE = "BespokeTime";
	private static final String NEXT_REMIND_TIME = "NextRemindTime";
	public static final String USER_SELECT_FACTORY = "UserChoise4S";
	public static final String FACTORY_TIMESTAMP = "TimeStamp";
	public static final String ERROR_CODE = "ErrorCode";
	public static final String SYSTEM_DATE_TIME = "SystemDateTime";
	public static final String DISPLAY_CONTENT = "Content";
	public static final String USER_PHONE = "Phone";
	
	//错误码定义
	public static final int ERROR_CODE_NOERR = 0;
	public static final int ERROR_CODE_NO_VIOLATION = 1;
	public static final int ERROR_CODE_VIOLATION_QUERY_ERR = 2;
	public static final int ERROR_CODE_VIOLATION_UNAVAILABLE= 3;
	public static final int ERROR_CODE_NO_ERRFIELD = -1;
	/**
	 * ERROR_CODE_SERVER_ABNORMAL is the only code this class assigns itself: in handleException
	 * bodies, and in SubmitBook when the reply does not parse. Every other code reaches callers
	 * only as parsed from a reply.
	 */
	public static final int ERROR_CODE_SERVER_ABNORMAL= -2;
	public static final int ERROR_CODE_UNKNOWN = -3;
	
	//操作码定义
	public static final int SERVER_OPERATION_INVALID = 0x0;
	/**
	 * Of these codes, the methods here send only SERVER_OPERATION_ADD, as the UserOperate value in
	 * SubmitBook.
	 */
	public static final int SERVER_OPERATION_ADD = 0x0B;
	public static final int SERVER_OPERATION_DELETE = 0x0C;
	public static final int SERVER_OPERATION_MODIFY = 0x0D;
	public static final int SERVER_OPERATION_MOVE = 0x0E;
	
	public static final int SERVER_MEETING_ATTEND = 0x19;
	public static final int SERVER_MEETING_REFUSE = 0x1A;
	public static final int SERVER_MEETING_CANCEL = 0x1B;
	
	//Web server url
	public static final String BASE_URL = "https://api.example:30000/service1.svc/";
	private static final String USER_VERIFY_URL =BASE_URL + "User/Register";
	private static final String IAUTO_WEATHER_URL = BASE_URL + "Weather";
	private static final String UPDATE_USER_INFO_URL = BASE_URL + "User/UpdateInfo";
	private static final String UPDATE_MOVEMENT_URL = BASE_URL + "Movement/Request";
	private static final String UPDATE_FACTORY_INFO_URL = BASE_URL + "FactoryInfo/Request";
	private static final String AVAILABLE_BOOK_TIME_URL = BASE_URL + "Booking/Time";
	private static final String SUBMIT_BOOK_URL = BASE_URL + "Booking/Submission";
	private static final String MAINTAIN_REMIND_URL = BASE_URL + "Remind/Request";
	private static final String MAINTAIN_STANDARD_URL = BASE_URL + "Remind/MaintainStandard";
	private static final String REMIND_DELAY_URL = BASE_URL + "Remind/Delay";
	private static final String REMIND_CLOSE_URL = BASE_URL + "Remind/Close";
	private static final String BOOK_NOTIFY_URL = BASE_URL + "Booking/Request";
	private static final String BOOK_INFO_URL = BASE_URL + "Booking/Info";
	private static final String BOOK_DELAY_URL = BASE_URL + "Booking/Delay";
	private static final String BOOK_CLOSE_URL = BASE_URL + "Booking/Close";
	private static final String BOOK_CONFIRM_URL = BASE_URL + "Booking/Confirm";
	private static final String VERSION_CHECK_URL = BASE_URL + "UpdateVersion";
	private static final String SYS_DB_UPDATE_URL = BASE_URL + "StandardDBUpdate";
	private static final String BOOK_FROM_PHONE_URL = BASE_URL + "Booking/Phone";
	private static final String COMMON_NOTIFY_URL = BASE_URL + "Notice";
	private static final String USER_FEEDBACK_URL = BASE_URL + "FeedBack";
	
	public static UserInfo UserVerify(String carNum) {
		// A one-element array lets the anonymous handler store its result, because it can only
		// capture final locals. result[0] is read after executePostRequest returns, so anything
		// the handler has not set by then comes back as null.
		final UserInfo[] result = new UserInfo[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(CAR_NUMBER, carNum);
			HttpRequest.executePostRequest(USER_VERIFY_URL, jo, new ResponseHandler() {
				@Override
				public void handleException() {
					// A failed request still yields a UserInfo, carrying only
					// ERROR_CODE_SERVER_ABNORMAL. Callers can tell this apart from the null
					// returned when building the request throws.
					UserInfo userinfo = new UserInfo();
					userinfo.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = userinfo;
				}

				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, UserInfo.class);		
				}
				
			});
		}catch(Exception e){
			// A JSONException from put, or anything thrown out of executePostRequest, is only
			// printed. The method then returns whatever result[0] holds, which is null unless a
			// handler already set it.
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static GeneralResponse UpdateUserInfo(UserInfo userInfo) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			// The whole UserInfo bean is serialised by JsonHelper.toJson, instead of being picked
			// field by field as the other methods do.
			JSONObject jo = JsonHelper.toJson(userInfo);
			HttpRequest.executePostRequest(UPDATE_USER_INFO_URL, jo, new ResponseHandler() {
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}

				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);		
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	

	public static FactoryInfo UpdateFactoryInfo(String factoryName, String timeStamp) {
		final FactoryInfo[] result = new FactoryInfo[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, factoryName);
			// The timestamp goes along with the factory name. The parsed FactoryInfo is returned
			// as is, with no generateValidDate step.
			jo.put(FACTORY_TIMESTAMP, timeStamp);
			HttpRequest.executePostRequest(UPDATE_FACTORY_INFO_URL, jo, new ResponseHandler() {
				// Unlike UserVerify, a failed request leaves result[0] null here, so callers must
				// check for null rather than for an error code.
				@Override
				public void handleException() {
					
				}

				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, FactoryInfo.class);
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	/**
	 * Returns only the available-time string from the parsed BookableTime. A failed request, which
	 * this empty handleException ignores, or a null parse both give null.
	 */
	@Deprecated
	public static String GetAvailableBookTime(String factoryName, String bookDate) {
		final String[] result = new String[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, factoryName);
			jo.put(REQ_BOOK_DATE, bookDate);
			HttpRequest.executePostRequest(AVAILABLE_BOOK_TIME_URL, jo, new ResponseHandler() {
				@Override
				public void handleException() {
				}

				@Override
				public void handleResponse(InputStream is) throws IOException {
					BookableTime response = JsonHelper.parseJson(is, BookableTime.class);
					if(response != null){
						result[0] = response.getAvailableTime();
					}
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}

	/**
	 * Fetches one booking by its guid for the user's factory and chosen factory. SubmitBook also
	 * calls this from inside its own handler to fetch the booking it just created.
	 */
	public static BookInfo getBookInfo(final UserInfo user, String bespokeGuid) {
		final BookInfo[] result = new BookInfo[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_BOOK_GUID, bespokeGuid);
			HttpRequest.executePostRequest(BOOK_INFO_URL, jo, new ResponseHandler() {
				
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, BookInfo.class);
				}
				
				// Empty, so a failed request returns null here, and SubmitBook then returns that
				// null as its own result.
				@Override
				public void handleException() {
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		// generateValidDate runs only on a non-null result, after the handler has filled it.
		if(result[0] != null){
			result[0].generateValidDate();
		}
		return result[0];

	}
	
	public static BookInfo SubmitBook(final UserInfo user, String bookGuid, String bookDate) {
		final BookInfo[] result = new BookInfo[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_GUID, user.getUserGUID());
			jo.put(CAR_NUMBER, user.getCarNumber());
			jo.put(USER_NAME, user.getUserName());
			jo.put(USER_PHONE, user.getPhone());
			jo.put(CAR_MILEAGE, user.getMileage());
			jo.put(CAR_TYPE, user.getCarType());
			// The operation code is fixed at SERVER_OPERATION_ADD. bookGuid is put into the
			// request only when it is non-null.
			jo.put(USER_OPER, SERVER_OPERATION_ADD);
			jo.put(USER_BOOK_DATE, bookDate);
			if(bookGuid != null){
				jo.put(USER_BOOK_GUID, bookGuid);
			}
			HttpRequest.executePostRequest(SUBMIT_BOOK_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					BookInfo bookinfo = new BookInfo();
					// The submission reply is read as a GeneralResponse, not a BookInfo. Example:
					// ErrorCode 0 with a Guid starts a second, nested request through getBookInfo
					// for that Guid. ErrorCode 1 instead produces a bare BookInfo carrying code 1.
					GeneralResponse response = JsonHelper.parseJson(is, GeneralResponse.class);
					// A reply that parses to null is reported as ERROR_CODE_SERVER_ABNORMAL, the
					// same as a failed request.
					if(response == null){
						bookinfo.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
						result[0] = bookinfo;
					}else{
						if(response.getErrorCode() != ERROR_CODE_NOERR){
							bookinfo.setErrorCode(response.getErrorCode());
							result[0] = bookinfo;
						}else{
							result[0] = getBookInfo(user, response.getGuid());
						}
					}
				}
				
				@Override
				public void handleException() {
					BookInfo bookinfo = new BookInfo();
					bookinfo.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = bookinfo;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		// Applies to every non-null outcome: the error-only BookInfo objects built above, and the
		// one from getBookInfo, which has already run generateValidDate once.
		if(result[0] != null){
			result[0].generateValidDate();
		}
		// Called on every path, including with null when the request could not be built or
		// getBookInfo returned null.
		UserInfo.update(result[0]);
		return result[0];
	}
	
	/**
	 * Same request shape as getBookInfo, but sent to the maintenance-standard endpoint. Unlike
	 * getBookInfo, a failed request yields an error bean, and generateValidDate then runs on that
	 * bean as well.
	 */
	public static MaintainStandard getMaintainStandard(UserInfo user, String bookGuid) {
		final MaintainStandard[] result = new MaintainStandard[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_BOOK_GUID, bookGuid);
			HttpRequest.executePostRequest(MAINTAIN_STANDARD_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, MaintainStandard.class);
				}
				
				@Override
				public void handleException() {
					MaintainStandard info = new MaintainStandard();
					info.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = info;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		if(result[0] != null){
			result[0].generateValidDate();
		}
		return result[0];
	}
	
	public static RemindInfo getMaintainRemind(UserInfo user){
		// The returned RemindInfo is created up front and is never null. The handler fills its
		// remindBook field, so callers must look inside remindBook to see the outcome.
		final RemindInfo result = new RemindInfo();
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_GUID, user.getUserGUID());
			jo.put(CAR_NUMBER, user.getCarNumber());
			HttpRequest.executePostRequest(MAINTAIN_REMIND_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result.remindBook = JsonHelper.parseJson(is, BookInfo.class);
				}
				
				@Override
				public void handleException() {
					BookInfo book = new BookInfo();
					book.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result.remindBook = book;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static GeneralResponse RemindDelay(UserInfo user, String remindGuid, String nextTime) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			// The remind guid is sent under the BespokeGuid key, the same key the booking calls
			// use, together with the next remind time.
			jo.put(USER_BOOK_GUID, remindGuid);
			jo.put(NEXT_REMIND_TIME, nextTime);
			HttpRequest.executePostRequest(REMIND_DELAY_URL,jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
				
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static GeneralResponse RemindClose(UserInfo user, String remindGuid) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_BOOK_GUID, remindGuid);
			// Same request as RemindDelay without the next time, posted to the close endpoint,
			// with the same error-bean fallback.
			HttpRequest.executePostRequest(REMIND_CLOSE_URL,jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
				
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static BookNotify getBookNotify(UserInfo user){
		// Mirrors getMaintainRemind: the returned BookNotify is never null and carries the outcome
		// in notifyBook.
		final BookNotify result = new BookNotify();
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_GUID, user.getUserGUID());
			jo.put(CAR_NUMBER, user.getCarNumber());
			HttpRequest.executePostRequest(BOOK_NOTIFY_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result.notifyBook = JsonHelper.parseJson(is, BookInfo.class);
				}
				
				@Override
				public void handleException() {
					BookInfo book = new BookInfo();
					book.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result.notifyBook = book;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static GeneralResponse BookDelay(UserInfo user, BookNotify bookNotify, String nextTime) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			// The guid is read from bookNotify.notifyBook. A null bookNotify or notifyBook
			// therefore throws inside the try, gets printed, and makes the method return null
			// without sending anything.
			jo.put(USER_BOOK_GUID, bookNotify.notifyBook.getBespokeGuid());
			jo.put(NEXT_REMIND_TIME, nextTime);
			HttpRequest.executePostRequest(BOOK_DELAY_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
				
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static GeneralResponse BookClose(UserInfo user, String bespokeGuid) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_BOOK_GUID, bespokeGuid);
			HttpRequest.executePostRequest(BOOK_CLOSE_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
				
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static GeneralResponse BookConfirm(UserInfo user, String bespokeGuid) {
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_BOOK_GUID, bespokeGuid);
			HttpRequest.executePostRequest(BOOK_CONFIRM_URL, jo, new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
				
				@Override
				public void handleException() {
					GeneralResponse response = new GeneralResponse();
					response.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = response;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static MovementList UpdateMovement(UserInfo user, String time) {
		final MovementList[] result = new MovementList[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(USER_SELECT_FACTORY, user.getUserSelectFactoryName());
			jo.put(USER_GUID, user.getUserGUID());
			jo.put(CAR_NUMBER, user.getCarNumber());
			// The last update time goes under a literal LastUpdatedTime key, the same key
			// getCommonNotify uses for its cached time.
			jo.put("LastUpdatedTime", time);
			HttpRequest.executePostRequest(UPDATE_MOVEMENT_URL, jo, new ResponseHandler() {
				@Override
				public void handleException() {
					MovementList list= new MovementList();
					list.setErrorCode(ERROR_CODE_SERVER_ABNORMAL);
					result[0] = list;
				}
				
				@Override
				public void handleResponse(InputStream is) throws IOException {
					result[0] =  JsonHelper.parseJson(is, MovementList.class);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	public static WeatherForecastInfo WeatherForecasts(String cityName) {
		final WeatherForecastInfo[] result = new WeatherForecastInfo[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put("CityName", cityName);
			HttpRequest.executePostRequest(IAUTO_WEATHER_URL, jo, new ResponseHandler()
			 {
				@Override
				public void handleException()
				{
					
				}
				
				/* 
				 * 1.非常规json解析 
				 * 2.(为了方便拿到引用使用，在该句执行完后面可以操作result[0]) 
				 */
				@Override
				public void handleResponse(InputStream is) throws IOException
				{
					// The reply is first parsed into WeatherApi.WeahterInfoHolder, then reduced to
					// a WeatherForecastInfo by extractWeahterInfo before being stored.
					WeatherApi.WeahterInfoHolder holder = JsonHelper.parseJson(is, WeatherApi.WeahterInfoHolder.class);
					result[0] = holder.extractWeahterInfo();
				}
			});
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs only for a non-null result, after the call returns. The timestamp is the local
		// clock at that moment, not a time taken from the reply.
		if(result[0] != null) {
        	// 设置 cityname 
			result[0].setCityName(cityName);
			// 设置 时间戳  
			result[0].setTimeStamp(System.currentTimeMillis());
		}
		
		return result[0];
	}

	public static VersionCheck VersionCheck(){
		final VersionCheck[] result = new VersionCheck[1];
		try{
			JSONObject jo = new JSONObject();
			// Sends the app's own version from UtilTools.getAppVersion and a fixed ClientType of
			// 45, the same value UpdateSysData and userFeedBack send. A failed request returns
			// null.
			jo.put("VersionNum", UtilTools.getAppVersion());
			jo.put("ClientType", 45);
			HttpRequest.executePostRequest(VERSION_CHECK_URL, jo, new ResponseHandler()
			{
				@Override
				public void handleException()
				{

				}

				@Override
				public void handleResponse(InputStream is) throws IOException
				{
					result[0] = JsonHelper.parseJson(is, VersionCheck.class);
				}
			});
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result[0];
	}
	
	public static SysDataCheck UpdateSysData(int versionNum){
		final SysDataCheck[] result = new SysDataCheck[1];
		try{
			JSONObject jo = new JSONObject();
			// versionNum is sent as given, together with the device number from UtilTools.getIMEI
			// and the same fixed ClientType.
			jo.put("VersionNum", versionNum);
			jo.put("ClientType", 45);
			jo.put("DeviceNum", UtilTools.getIMEI());
			// CarNum and LocalCity are added only when load returns a stored UserInfo or
			// WeatherForecastInfo. Otherwise those keys are left out of the request.
			UserInfo userInfo = UserInfo.load();
			if(userInfo != null)
				jo.put("CarNum", userInfo.getCarNumber());
			WeatherForecastInfo weatherInfo = WeatherForecastInfo.load();
			if(weatherInfo != null)
				jo.put("LocalCity", weatherInfo.getCityName());
			HttpRequest.executePostRequest(SYS_DB_UPDATE_URL, jo, new ResponseHandler()
			{
				@Override
				public void handleException()
				{

				}

				@Override
				public void handleResponse(InputStream is) throws IOException
				{
					result[0] = JsonHelper.parseJson(is, SysDataCheck.class);
				}
			});
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result[0];
	}
	
	/**
	 * Nothing is returned and the reply body is ignored, so callers cannot tell whether the
	 * request succeeded. The car number goes under CarNum here, not under the CAR_NUMBER key.
	 */
	public static void BookFromPhone(UserInfo user){
		try{
			JSONObject jo = new JSONObject();
			jo.put("CarNum", user.getCarNumber());
			jo.put(USER_NAME, user.getUserName());
			jo.put(USER_PHONE, user.getPhone());
			jo.put(FACTORY_NAME, user.getFactoryName());
			HttpRequest.executePostRequest(BOOK_FROM_PHONE_URL, jo, new ResponseHandler()
			{
				@Override
				public void handleException()
				{

				}

				@Override
				public void handleResponse(InputStream is) throws IOException
				{
				}
			});
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static CommonNotify getCommonNotify(UserInfo user, String cityName){
		final CommonNotify[] result = new CommonNotify[1];
		// The cached CommonNotify is loaded before the request so that its last time can be sent.
		// When nothing is cached, the LastUpdatedTime key is left out. The new result is returned
		// but not stored back here.
		CommonNotify info = CommonNotify.load();
		try{
			JSONObject jo = new JSONObject();
			jo.put("CityName", cityName);
			jo.put(FACTORY_NAME, user.getFactoryName());
			jo.put(CAR_NUMBER, user.getCarNumber());
			jo.put(USER_GUID, user.getUserGUID());
			
			if(info != null){
				jo.put("LastUpdatedTime", info.getLastTime());
			}
			
			HttpRequest.executePostRequest(COMMON_NOTIFY_URL, jo, new ResponseHandler()
			{
				@Override
				public void handleException(){
					
				}

				@Override
				public void handleResponse(InputStream is) throws IOException{
					result[0] = JsonHelper.parseJson(is, CommonNotify.class);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
	
	/**
	 * Identifies the sender by car number and device number rather than the user guid. The empty
	 * handleException means a failed request returns null instead of an error bean.
	 */
	public static GeneralResponse userFeedBack(UserInfo user, String content){
		final GeneralResponse[] result = new GeneralResponse[1];
		try{
			JSONObject jo = new JSONObject();
			jo.put("FeedbackContent", content);
			jo.put("CarNum", user.getCarNumber());
			jo.put("ClientType", 45);
			jo.put("DeviceNum", UtilTools.getIMEI());
			HttpRequest.executePostRequest(USER_FEEDBACK_URL, jo, new ResponseHandler()
			{
				@Override
				public void handleException()
				{

				}

				@Override
				public void handleResponse(InputStream is) throws IOException
				{
					result[0] = JsonHelper.parseJson(is, GeneralResponse.class);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return result[0];
	}
}
