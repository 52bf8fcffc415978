/*
 * Wraps one backend server's REST API for an Android client. Each request method builds an
 * endpoint address from the static base constants, reads the user token from the app's default
 * SharedPreferences, hands the HTTP call to JSONParser and wraps the JSONObject it returns in a
 * UptvBddInfo. The token is stored by setUserToken under UPTV_USER_TOKEN and read again on every
 * authenticated call, so a newly stored token applies to the next request. loginUser and
 * registerUser send no token. postURL is separate: it posts a raw string through HttpURLConnection
 * and returns the response text. The static getters expose base addresses so other code can build
 * media links.
 */
package com.belrivik.uptvlib.bdd.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.belrivik.uptvlib.util.JSONParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UptvWebBdd {
	// UPTV
	public static final String UPTV_USER_TOKEN = "uptv_user_token";
	
	private static final String URL_SERVER = "http://tvserver.example";
	private static final String PORT_BDD = "3001";
	private static final String PORT_IMG = "8082";
	private static final String URL_BDD = URL_SERVER + ":" + PORT_BDD;
	private static final String URL_IMAGE_MSG = URL_SERVER + ":" + PORT_IMG + "/pics/original/";
	/**
	 * Unlike message images, avatars are served from the API port, under "/pics/avatar/".
	 */
	private static final String URL_AVATAR = URL_BDD + "/pics/avatar/";
	/**
	 * Every token read and every multipart upload goes through this context, so it must be usable
	 * for the whole life of the object.
	 */
	private Context context;
	
	// Private Url
	private static final String url_login_user = URL_BDD + "/api/auth/local";
	private static final String url_register_user = URL_BDD + "/api/users";
	/**
	 * The trailing slash lets an id be appended directly. Id "42" gives ".../api/users/42", and
	 * avatar uploads add "/picture" or "/thumbnail" after that.
	 */
	private static final String url_user = URL_BDD + "/api/users/";
	private static final String url_channels = URL_BDD + "/api/tv/channels";
	private static final String url_programmes = URL_BDD + "/api/tv/programs";
	private static final String url_date_time = URL_BDD + "/api/datetime";
	private static final String url_messages_new = URL_BDD + "/api/messages/new";
	/**
	 * Used bare by newThread, with a thread id by the per-thread calls, and with a query by
	 * getAllConversation, which yields ".../api/messages/?full=...".
	 */
	private static final String url_messages = URL_BDD + "/api/messages/";
	private static final String url_messages_audio = URL_BDD + "/api/messages/audio/";
	private static final String url_messages_video = URL_BDD + "/api/messages/video/";
	private static final String url_friends = URL_BDD + "/api/friends/";
	private static final String url_search_friends = URL_BDD + "/api/users/search";
	
	/**
	 * postFriendJoin posts to this address with an extra trailing slash.
	 */
	private static final String url_friends_request = URL_BDD + "/api/friends/requests";
	
	private static final String url_events = URL_BDD + "/api/events";
	private static final String url_comments_new = URL_BDD + "/api/events/new";
	private static final String url_cast = URL_BDD + "/api/cast/";

	public UptvWebBdd(Context context){
		this.context = context;
	}
	
	public UptvBddInfo getDateTime(){
		// The token is fetched from preferences on each call rather than cached, so changes made
		// through setUserToken are picked up immediately.
		JSONObject json = JSONParser.getJSONFromUrl(url_date_time, getUserToken());
		return new UptvBddInfo(json);
	}
	
	public UptvBddInfo loginUser(final String email, final String password){
		// Building Parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("email", email));
		params.add(new Pair<String, String>("password", password));
		// A null token is passed, so the login request goes out without the stored token.
		JSONObject json = JSONParser.postJSONFromUrl(url_login_user, params, null);
		return new UptvBddInfo(json);
	}
	
	/**
	 * The arguments take last name before first name, but the request lists email and password
	 * first. Only the field names matter to the receiver.
	 */
	public UptvBddInfo registerUser(final String strLastName, final String strFirstName, final String email, final String password, final String phone, final String birthday){
		// Building Parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("email", email));
		params.add(new Pair<String, String>("password", password));
		params.add(new Pair<String, String>("firstname", strFirstName));
		params.add(new Pair<String, String>("lastname", strLastName));
		params.add(new Pair<String, String>("phoneNumber", phone));
		params.add(new Pair<String, String>("birthday", birthday));
	
		JSONObject json = JSONParser.postJSONFromUrl(url_register_user, params, null);
		return new UptvBddInfo(json);
	}
		
	public UptvBddInfo getUser(final String id){
		JSONObject json = JSONParser.getJSONFromUrl(url_user + id, getUserToken());
		return new UptvBddInfo(json);
	}
	
	public UptvBddInfo updateUserInfos(final String id, final String firstname, final String lastname){
		// Building Parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("firstname", firstname));
		params.add(new Pair<String, String>("lastname", lastname));
		// PUT to ".../api/users/{id}" carrying only the two name fields. Other user data is not
		// sent here.
		JSONObject json = JSONParser.putJSONFromUrl(url_user + id, params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// CHANNELS --------------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getChannels(){
		JSONObject json = JSONParser.getJSONFromUrl(url_channels, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET ALL PROGRAMMES -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getAllProgrammes(final String start, final String stop){
		// The values are concatenated as given, without encoding, so callers must pass URL-safe
		// text. Start "S" and stop "E" give ".../api/tv/programs?start=S&stop=E".
		JSONObject json = JSONParser.getJSONFromUrl(url_programmes + "?start=" + start + "&stop=" + stop, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET PROGRAMME BY ID -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getDetailProgramme(final String Id){
		JSONObject json = JSONParser.getJSONFromUrl(url_programmes + "/" + Id, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET ALL CONVERSATION -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getAllConversation(final String isFull, final String date){
		// isFull is a string inserted verbatim, so "true" becomes "?full=true".
		String strUrl = "?full=" + isFull;
		
		// A null date drops the filter entirely. Full "1" with date "D" gives "?full=1&after=D",
		// while with a null date the URL stays "?full=1".
		if(date != null){
			strUrl += "&after=" + date;
		}
		
		JSONObject json = JSONParser.getJSONFromUrl(url_messages + strUrl, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET NEW MESSAGES CONVERSATION -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getNewMessages(final String date){
		// There is no null check here, so a null date is concatenated as the text "null" in the
		// query.
		String strUrl = "?after=" + date;
		
		JSONObject json = JSONParser.getJSONFromUrl(url_messages_new + strUrl, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET MESSAGES BY CONVERSATION -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getMessagesConversation(final String Id, final String nextPageUrl){
		JSONObject json;
		
		if(nextPageUrl != null){
			json = JSONParser.getJSONFromUrl(URL_BDD + "/" + nextPageUrl, getUserToken());
		}else{
			json = JSONParser.getJSONFromUrl(url_messages + Id, getUserToken());
		}
		return new UptvBddInfo(json);
	}
	
	// DELETE THREAD BY ID -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo deleteThread(final String Id){
		// The DELETE targets the same thread address that getMessagesConversation reads from.
		JSONObject json = JSONParser.deleteJSONFromUrl(url_messages + Id, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST NEW THREAD -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo newThread(JSONObject jsonParams){
		// Uses the JSONObject overload of postJSONFromUrl, so the caller builds the whole request
		// body.
		JSONObject json = JSONParser.postJSONFromUrl(url_messages, jsonParams, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST ADD THREAD PARTICIPANTS -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo addThreadParticipants(final String Id, JSONObject jsonParams){
		JSONObject json = JSONParser.postJSONFromUrl(url_messages + Id + "/join", jsonParams, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET ALL FRIENDS  -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getMyFriends(){
		JSONObject json = JSONParser.getJSONFromUrl(url_friends, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET SEARCH FRIENDS  -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getSearchFriends(final String search){
		// The same search text is sent under both "email" and "name", so one input can match on
		// either field.
		List<Pair<String,String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair<String, String>("email",search));
        params.add(new Pair<String, String>("name",search));

		JSONObject json = JSONParser.postJSONFromUrl(url_search_friends, params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET FRIENDS REQUESTS  -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getFriendsRequest(){
		JSONObject json = JSONParser.getJSONFromUrl(url_friends_request, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// DELETE FRIENDS BY ID -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo deleteFriend(final String Id){
		JSONObject json = JSONParser.deleteJSONFromUrl(url_friends + Id, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST THREAD MESSAGE ----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postThreadMessage(final String Id, final String content, final String isDiapo, ArrayList<Uri> filesImage){
		JSONObject json = null;
		// A null or empty image list falls back to a plain POST with the same two fields. Only a
		// non-empty list switches to a multipart upload.
		if(filesImage != null && filesImage.size()>0){
			// Building Parameters
			Map<String, String> params = new HashMap<String,String>(2);
			params.put("content",content);
			params.put("isDiapo",isDiapo);
			// The part name "image", the type "text/plain", the token and the context are all
			// passed through to multipartRequest, together with the two text fields.
			json = JSONParser.multipartRequest(url_messages + Id, params, filesImage, "image", "text/plain", getUserToken(), context);
		}else{
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			params.add(new Pair<String, String>("content",content));
            params.add(new Pair<String, String>("isDiapo",isDiapo));

			json = JSONParser.postJSONFromUrl(url_messages + Id, params, getUserToken());
		}
		return new UptvBddInfo(json);
	}
	
	// POST THREAD MESSAGES AUDIO ----------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postThreadMessageAudio(final String Id, ArrayList<Uri> filesAudios){
		// Building Parameters
		Map<String, String> params = new HashMap<String,String>(0);
		JSONObject json = JSONParser.multipartRequest(url_messages_audio + Id, params, filesAudios, "audio", "text/plain", getUserToken(), context);
		return new UptvBddInfo(json);
	}
	
	// POST THREAD MESSAGES VIDEO -----------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postThreadMessageVideo(final String Id, ArrayList<Uri> filesVideo){
		// Building Parameters
		Map<String, String> params = new HashMap<String,String>(0);
		// Same shape as the audio upload, but targeting the video endpoint with part name "video".
		JSONObject json = JSONParser.multipartRequest(url_messages_video + Id, params, filesVideo, "video", "text/plain", getUserToken(), context);
		return new UptvBddInfo(json);
	}
	
	// POST USER AVATAR IMAGE --------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postUserAvatar(final String Id, final String imageDataUrl){
		// Building Parameters
		Map<String, String> params = new HashMap<String,String>(1);
		params.put("imageDataURL",imageDataUrl);
		// The avatar goes as a data-URL string under "imageDataURL" to ".../users/{Id}/picture",
		// through imageHttpRequest rather than the multipart path.
		JSONObject json = JSONParser.imageHttpRequest(url_user + Id + "/picture", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST USER AVATAR THUMBNAIL ----------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postUserAvatarThumbnail(final String Id, final String thumbnailDataUrl){
		// Building Parameters
		Map<String, String> params = new HashMap<String,String>(1);
		params.put("thumbnailDataURL",thumbnailDataUrl);
		// Same as postUserAvatar, but the field is "thumbnailDataURL" and the path ends in
		// "/thumbnail".
		JSONObject json = JSONParser.imageHttpRequest(url_user + Id + "/thumbnail", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST EVENTS --------------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postEvents(final String programId, final String title, final String alarm, final String alarmDate){
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("programId",programId));
		params.add(new Pair<String, String>("title",title));
		params.add(new Pair<String, String>("alarm",alarm));
        params.add(new Pair<String, String>("alarmDate",alarmDate));
		
		// POST to ".../api/events" with the four event fields, in the order they were added.
		JSONObject json = JSONParser.postJSONFromUrl(url_events, params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST COMMENTS EVENTS ------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postEventComment(final String id, final String comment){
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("comment",comment));
		
		// The event id is placed between slashes: id "7" gives ".../api/events/7/comments".
		JSONObject json = JSONParser.postJSONFromUrl(url_events + "/" + id + "/comments", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST JOIN EVENT ------------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postEventJoin(final String id){
		// The empty list sends no form fields. The action is carried entirely by the "/join" path
		// suffix, as with leave and decline below.
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		JSONObject json = JSONParser.postJSONFromUrl(url_events + "/" + id + "/join", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST LEAVE EVENT -----------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postEventLeave(final String id){
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		JSONObject json = JSONParser.postJSONFromUrl(url_events + "/" + id + "/leave", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST DECLINE EVENTS --------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postEventDecline(final String id){
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		JSONObject json = JSONParser.postJSONFromUrl(url_events + "/" + id + "/decline", params, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST ADD EVENT GUESTS -------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo addEventGuests(final String eventId, JSONObject jsonParams){
		// The caller-built JSON body is posted to ".../api/events/{eventId}/guests".
		JSONObject json = JSONParser.postJSONFromUrl(url_events + "/" + eventId + "/guests", jsonParams, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET ALL EVENTS ---------------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getAllEvents(){
		JSONObject json = JSONParser.getJSONFromUrl(url_events, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// GET COMMENTS EVENT BY ID -----------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getEventComments(final String id, final String nextPageUrl){
		JSONObject json;
		
		// Here the next-page path is appended directly to the base with no slash in between.
		// "/api/events/7/comments?page=2" works, but a path without a leading slash would run into
		// the port number.
		if(nextPageUrl != null){
			json = JSONParser.getJSONFromUrl(URL_BDD + nextPageUrl, getUserToken());
		}else{
			json = JSONParser.getJSONFromUrl(url_events + "/" + id + "/comments", getUserToken());
		}
		return new UptvBddInfo(json);
	}
	
	// GET NEW COMMENTS TOUS EVENT --------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo getNewComments(final String date){
		// The date is concatenated like getNewMessages, so a null date becomes the text "null".
		JSONObject json = JSONParser.getJSONFromUrl(url_comments_new + "?after=" + date, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// POST CAST IMAGE -------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postCastImage(final String castId, ArrayList<Uri> filesImage){
		// Building Parameters
		Map<String, String> params = new HashMap<String,String>(0);
		// Only files are sent, under part name "image", to ".../api/cast/{castId}".
		JSONObject json = JSONParser.multipartRequest(url_cast + castId, params, filesImage, "image", "text/plain", getUserToken(), context);
		return new UptvBddInfo(json);
	}
	
	// POST FRIEND JOIN -------------------------------------------------------------------------------------------------------------------------
	public UptvBddInfo postFriendJoin(JSONObject jsonParams){
		// An extra slash is appended, so the request goes to ".../api/friends/requests/".
		JSONObject json = JSONParser.postJSONFromUrl(url_friends_request + "/", jsonParams, getUserToken());
		return new UptvBddInfo(json);
	}
	
	// Set User Token
	public void setUserToken(final String token){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(UPTV_USER_TOKEN, token);
		// apply queues a background write, and commit then writes synchronously. As a result the
		// stored token has been written when this method returns.
		editor.apply();
		editor.commit();
	}
	
	public String getUserToken(){
		// The second argument is the fallback returned when no token has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(UPTV_USER_TOKEN, "");
	}
	
	// POST RAW MESSAGE TO URL ---------------------------------------------------------------------------------------------
	public String postURL(final URL serviceURL, final String message) {
		String NL;
		
        try {
			// System.getProperty can throw, for example a SecurityException, so a newline is used
			// as the fallback separator.
			NL = (System.getProperty("line.separator"));
		} catch (Exception e) {
			NL = "\n";
		}
        
        StringBuilder jsonResults = new StringBuilder();
        
        try {
                // Request method and output mode must be set before getOutputStream is called.
                // Opening the stream also opens the connection.
                HttpURLConnection connection = (HttpURLConnection) serviceURL.openConnection();
                connection.setRequestMethod("POST");
                connection.setAllowUserInteraction(false);
                connection.setDoOutput(true);
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                                
                out.print(message);
                out.flush();
                // The body is flushed and closed before reading, because the response can only be
                // read after the whole request has been sent.
                out.close();
                                
                // For error status codes HttpURLConnection's getInputStream throws. This lands in
                // the catch below with nothing appended.
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in) );
                String line;
                
                // readLine strips line endings and each line gets NL added back. A body "a\nb"
                // returns "a"+NL+"b"+NL, always ending with a separator.
                while ((line = reader.readLine()) != null) {
                	jsonResults.append(line);
                    jsonResults.append(NL);
                }
                
                // This is reached only when reading succeeds. On an exception the connection is
                // left open.
                connection.disconnect();
        }
        catch (ConnectException ce) {
                ce.printStackTrace();
        }
        catch (Exception e) {
                e.printStackTrace();
        }
        
        return jsonResults.toString();
	}
	
	public static String getServer(){
		// Returns the API base without a trailing slash; getUrl below returns the same base with
		// one.
		return URL_BDD;
	}
	
	public static String getUrl(){
		return URL_BDD + "/";
	}
	
	public static String getUrlAvatar(){
		// The avatar base already ends in a slash, so a file name can be appended directly.
		return URL_AVATAR;
	}
	
	public static String getUrlImage(){
		return URL_IMAGE_MSG;
	}
	
}
