/*
 * Turns the server's JSON replies into the content model objects: friends, friend requests, users,
 * threads, channels, programs, messages and events. The list mappers take a UptvBddInfo, fetch one
 * array by key, build one object per element, and return them in array order. The single-object
 * mappers take a JSONObject, and mapJsonEvents reuses mapJsonProgram and mapJsonUser for nested
 * objects. Keys read with getString, getInt, getJSONObject or getJSONArray are required: a missing
 * one throws JSONException and the whole call fails. Keys guarded by has or optString are
 * optional. No state is kept between calls.
 */
package com.belrivik.uptvlib.bdd.web.content;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFactory {

	/**
	 * Maps the "friends" array. Every value here is read with a throwing getter, so a friend
	 * missing any key makes the whole call fail and no partial list is returned.
	 */
	public static ArrayList<Friend> mapJsonFriends(UptvBddInfo uptvBddInfo)
			throws JSONException {

		JSONArray friendsJSON = uptvBddInfo
				.getJSONArray("friends");
		ArrayList<Friend> friendsList = new ArrayList<Friend>();

		for (int i = 0; i < friendsJSON.length(); i++) {

			Friend newFriend = new Friend();

			String idFriend = friendsJSON.getJSONObject(i).getString("_id");
			String emailFriend = friendsJSON.getJSONObject(i).getString(
					"email");
			String changeToken = friendsJSON.getJSONObject(i).getString(
					"changeToken");
			String picturePath = friendsJSON.getJSONObject(i).getString(
					"picturePath");
			String stateConnection = friendsJSON.getJSONObject(i).getString(
					"stateConnection");
			String lastDateConnection = friendsJSON.getJSONObject(i)
					.getString("lastDateConnection");
			String registered = friendsJSON.getJSONObject(i).getString(
					"registered");

			// name
			JSONObject jsonName = friendsJSON.getJSONObject(i).getJSONObject(
					"name");
			String firstnameFriend = jsonName.getString("firstname");
			String lastnameFriend = jsonName.getString("lastname");
			String fullnameFriend = friendsJSON.getJSONObject(i).getString(
					"fullname");

			// The friend's own "friends" entry is an array of plain strings, copied one per entry.
			// An empty array gives an empty list.
			JSONArray friendsFriend = friendsJSON.getJSONObject(i)
					.getJSONArray("friends");
			ArrayList<String> listFriendsFriend = new ArrayList<String>();

			for (int j = 0; j < friendsFriend.length(); j++) {
				listFriendsFriend.add(friendsFriend.getString(j));
			}

			newFriend.setId(idFriend);
			newFriend.setEmail(emailFriend);
			newFriend.setChangeToken(changeToken);
			newFriend.setPicturePath(picturePath);
			newFriend.setStateConnection(stateConnection);
			newFriend.setLastDateConnection(lastDateConnection);
			newFriend.setRegistered(registered);

			newFriend.setFirstname(firstnameFriend);
			newFriend.setLastname(lastnameFriend);
			newFriend.setFullname(fullnameFriend);

			newFriend.setFriends(listFriendsFriend);

			friendsList.add(newFriend);
		}

		return friendsList;
	}

	/**
	 * Maps the "requests" array into Friend objects holding only id, picture and names.
	 * setWaiting(true) marks each one as a pending request, and no other Friend fields are set
	 * here.
	 */
	public static ArrayList<Friend> mapJsonFriendsRequest(
			UptvBddInfo uptvBddInfo) throws JSONException {

		JSONArray friendsRequestJSON = uptvBddInfo
				.getJSONArray("requests");
		ArrayList<Friend> friendsRequestList = new ArrayList<Friend>();

		for (int i = 0; i < friendsRequestJSON.length(); i++) {

			Friend newFriend = new Friend();

			String idFriend = friendsRequestJSON.getJSONObject(i).getString(
					"_id");

			String picturePath = friendsRequestJSON.getJSONObject(i)
					.getString("picturePath");

			// name
			JSONObject jsonName = friendsRequestJSON.getJSONObject(i)
					.getJSONObject("name");
			String firstnameFriend = jsonName.getString("firstname");
			String lastnameFriend = jsonName.getString("lastname");
			String fullnameFriend = friendsRequestJSON.getJSONObject(i)
					.getString("fullname");

			newFriend.setId(idFriend);

			newFriend.setPicturePath(picturePath);

			newFriend.setFirstname(firstnameFriend);
			newFriend.setLastname(lastnameFriend);
			newFriend.setFullname(fullnameFriend);
			newFriend.setWaiting(true);

			friendsRequestList.add(newFriend);
		}

		return friendsRequestList;
	}

	/**
	 * Maps the "users" array. Only id, picturePath and the two name parts are read, and "fullname"
	 * is neither required nor used.
	 */
	public static ArrayList<User> mapJsonUsers(UptvBddInfo uptvBddInfo)
			throws JSONException {

		JSONArray usersJSON = uptvBddInfo.getJSONArray("users");

		ArrayList<User> userList = new ArrayList<User>();

		for (int i = 0; i < usersJSON.length(); i++) {

			String id = usersJSON.getJSONObject(i).getString("_id");

			String picturePath = usersJSON.getJSONObject(i).getString(
					"picturePath");

			// name
			JSONObject jsonName = usersJSON.getJSONObject(i).getJSONObject(
					"name");
			String firstName = jsonName.getString("firstname");
			String lastname = jsonName.getString("lastname");

			userList.add(new User(id, picturePath, firstName, lastname));

		}

		return userList;
	}

	/**
	 * Maps one user object. mapJsonEvents uses it for an event's owner and for each entry of
	 * "going", so any of those missing a required key fails the event list.
	 */
	public static User mapJsonUser(JSONObject userJSONObject)
			throws JSONException {

		String id = userJSONObject.getString("_id");
		String picturePath = userJSONObject.getString("picturePath");
		// "fullname" must be present, but its value is not used
		userJSONObject.getString("fullname");

		// name
		JSONObject jsonName = userJSONObject.getJSONObject("name");
		String firstName = jsonName.getString("firstname");
		String lastname = jsonName.getString("lastname");

		return new User(id, picturePath, firstName, lastname);
	}

	/**
	 * One element of "threads": _id, participants (user ids), threadName ("" for one-to-one) and
	 * lastMessageDate.
	 */
	public static Thread mapJsonThread(JSONObject jsonThread) throws JSONException {
		Thread thread = new Thread();
		thread.setId(jsonThread.getString("_id"));
		JSONArray jsonParticipants = jsonThread.getJSONArray("participants");
		ArrayList<String> participants = new ArrayList<>();
		for (int index = 0; index < jsonParticipants.length(); index++) {
			participants.add(jsonParticipants.getString(index));
		}
		thread.setParticipants(participants);
		// optString yields "" for an absent key, so a thread without a name or a last date still
		// maps. "participants" is required.
		thread.setThreadName(jsonThread.optString("threadName"));
		thread.setLastMessageDate(jsonThread.optString("lastMessageDate"));
		return thread;
	}

	/**
	 * Maps the "channels" array into Channel objects. "number" is read with getInt, so a value
	 * that cannot be read as an int throws.
	 */
	public static ArrayList<Channel> mapJsonChannels(UptvBddInfo uptvBddInfo)
			throws JSONException {

		JSONArray channelsJSON = uptvBddInfo.getJSONArray("channels");

		ArrayList<Channel> channelArrayList = new ArrayList<Channel>();

		for (int i = 0; i < channelsJSON.length(); i++) {

			String idChannel = channelsJSON.getJSONObject(i).getString("_id");
			int number = channelsJSON.getJSONObject(i).getInt("number");
			String name = channelsJSON.getJSONObject(i).getString("name");

			channelArrayList.add(new Channel(idChannel, number, name));

		}

		return channelArrayList;
	}

	// -------------------------------------------------------------------------
	// PROGRAM JSON

	public static Program mapJsonProgram(JSONObject jsonProgram)
			throws JSONException {

		String idProgram = jsonProgram.getString("_id");
		String start = jsonProgram.getString("start");
		String stop = jsonProgram.getString("stop");
		String title = jsonProgram.getString("title");

		return new Program(idProgram, start, stop, title);
	}

	// -------------------------------------------------------------------------
	public static Message mapJsonMessage(JSONObject jsonObject)
			throws JSONException {

		Message newMessage = new Message();

		newMessage.setId(jsonObject.getString("_id"));

		if (jsonObject.has("content")) {
			// The content goes through Message.setContent, which may split off a leading quiz part
			// and flag the message as a question.
			newMessage.setContent(jsonObject.getString("content"));
		}
		if (jsonObject.has("audioPath")) {
			newMessage.setAudioPath(jsonObject.getString("audioPath"));
		}
		if (jsonObject.has("videoPath")) {
			newMessage.setVideoPath(jsonObject.getString("videoPath"));
		}

		// The sized pictures are read only inside this branch. A message that has "smallPic" but
		// no "imagePath" keeps smallPic as "".
		if (jsonObject.has("imagePath")) {
			newMessage.setImagePath(jsonObject.getString("imagePath"));
			// pictures
			if (jsonObject.has("mobilePic")) {
				newMessage.setMobilePic(jsonObject.getString("mobilePic"));
			}
			if (jsonObject.has("smallPic")) {
				newMessage.setSmallPic(jsonObject.getString("smallPic"));
			}
			if (jsonObject.has("mediumPic")) {
				newMessage.setMediumPic(jsonObject.getString("mediumPic"));
			}
			if (jsonObject.has("largePic")) {
				newMessage.setLargePic(jsonObject.getString("largePic"));
			}

		}

		newMessage.setDate(jsonObject.getString("date"));
		newMessage.setTimestamp(jsonObject.getString("timestamp"));

		// SENDER
		JSONObject senderJson = jsonObject.getJSONObject("sender");

		String idSender = senderJson.getString("_id");

		// name
		JSONObject nameSenderJson = senderJson.getJSONObject("name");
		String firstnameSender = nameSenderJson.getString("firstname");
		String lastnameSender = nameSenderJson.getString("lastname");

		String fullnameSender = senderJson.getString("fullname");

		// The sender is a Friend carrying only id and names. Its other fields keep their defaults.
		Friend newSender = new Friend();
		newSender.setId(idSender);
		newSender.setFirstname(firstnameSender);
		newSender.setLastname(lastnameSender);
		newSender.setFullname(fullnameSender);

		newMessage.setSender(newSender);

		return newMessage;
	}

	/**
	 * Maps the programs array but keeps only programs whose start falls on the given day. Each
	 * element is fully parsed before the filter, so a malformed program on another day still makes
	 * the call throw.
	 */
	public static ArrayList<Program> mapJsonPrograms(UptvBddInfo uptvBddInfo,
			Date date) throws JSONException {

		JSONArray listProgramsJson = uptvBddInfo
				.getJSONArray(KeysJSON.KEY_PROGRAMMES);

		ArrayList<Program> programList = new ArrayList<Program>();

		// The day is formatted as yyyy-MM-dd and matched with contains at the filter below. Any
		// start string holding that text anywhere is kept.
		String dateToday = StringUtils.getFormattedDate(date,
				"yyyy-MM-dd");

		// MAP
		for (int i = 0; i < listProgramsJson.length(); i++) {

			Program newProgram = new Program();

			newProgram.setId(listProgramsJson.getJSONObject(i)
					.getString("_id"));

			newProgram.setStart(listProgramsJson.getJSONObject(i).getString(
					"start"));

			newProgram.setStop(listProgramsJson.getJSONObject(i).getString(
					"stop"));

			newProgram.setTitle(listProgramsJson.getJSONObject(i).getString(
					"title"));

			// "category" is optional. "thumbnail" and "likes" are required, and likes must be
			// readable as an int.
			if (listProgramsJson.getJSONObject(i).has("category")) {
				newProgram.setCategory(listProgramsJson.getJSONObject(i)
						.getString("category"));
			}

			newProgram.setThumbnail(listProgramsJson.getJSONObject(i)
					.getString("thumbnail"));

			newProgram.setLike(listProgramsJson.getJSONObject(i).getInt(
					"likes"));

			JSONObject jsonChannel = listProgramsJson.getJSONObject(i)
					.getJSONObject("channel");

			String idChannel = jsonChannel.getString("_id");
			int numberChannel = jsonChannel.getInt("number");
			String nameChannel = jsonChannel.getString("name");

			Channel newChannel = new Channel(idChannel, numberChannel,
					nameChannel);

			newProgram.setChannel(newChannel);

			// The filter runs after the Channel is attached, so dropped programs are simply
			// discarded. An empty result is returned as an empty list, not null.
			if (newProgram.getStart().contains(dateToday)) {
				programList.add(newProgram);
			}

		}
		return programList;
	}

	/**
	 * Maps the events array. idUser is the user whose invitation state is computed, and "invited"
	 * holds plain id strings while "going" holds full user objects.
	 */
	public static ArrayList<Event> mapJsonEvents(UptvBddInfo uptvBddInfo,
			String idUser) throws JSONException {

		JSONArray eventsJSON = uptvBddInfo.getJSONArray(KeysJSON.KEY_EVENTS);

		ArrayList<Event> eventList = new ArrayList<Event>();

		for (int i = 0; i < eventsJSON.length(); i++) {

			Event newEvent = new Event();

			String idEvent = eventsJSON.getJSONObject(i).getString("_id");
			String titleEvent = eventsJSON.getJSONObject(i).getString("title");
			String dateEvent = eventsJSON.getJSONObject(i).getString(
					"alarmDate");
			String alarmEvent = eventsJSON.getJSONObject(i).getString("alarm");

			newEvent.setId(idEvent);
			newEvent.setTitle(titleEvent);
			newEvent.setAlarmDate(dateEvent);
			newEvent.setAlarm(alarmEvent);

			// PROGRAM
			if (eventsJSON.getJSONObject(i).has(KeysJSON.KEY_PROGRAMME)
					&& !eventsJSON.getJSONObject(i)
							.getString(KeysJSON.KEY_PROGRAMME).equals("null")) {

				JSONObject programEventJSON = eventsJSON.getJSONObject(i)
						.getJSONObject(KeysJSON.KEY_PROGRAMME);

				newEvent.setProgram(mapJsonProgram(programEventJSON));

			}

			// OWNER
			JSONObject ownerEventJSON = eventsJSON.getJSONObject(i)
					.getJSONObject("owner");

			User user = mapJsonUser(ownerEventJSON);
			newEvent.setOwner(user);

			// INVITED
			JSONArray listInvitedJSON = eventsJSON.getJSONObject(i)
					.getJSONArray("invited");

			ArrayList<String> invitedList = new ArrayList<String>();

			for (int j = 0; j < listInvitedJSON.length(); j++) {

				invitedList.add(listInvitedJSON.getString(j));

				// Any invited id equal to idUser sets the state to STATE_INVITED. A repeated id
				// sets it again, and no match leaves the state as Event initialised it.
				if (listInvitedJSON.getString(j).equals(idUser)) {
					newEvent.setState(Event.STATE_INVITED);
				}
			}

			newEvent.setInvited(invitedList);

			// GOING
			JSONArray listGoingJSON = eventsJSON.getJSONObject(i)
					.getJSONArray("going");

			ArrayList<User> listGoing = new ArrayList<User>();

			for (int j = 0; j < listGoingJSON.length(); j++) {

				JSONObject userJSON = listGoingJSON.getJSONObject(j);

				listGoing.add(mapJsonUser(userJSON));
			}

			newEvent.setGoing(listGoing);

			eventList.add(newEvent);
		}

		return eventList;
	}

}
