/*
 * Models one chat message as filled by ContentFactory.mapJsonMessage, with every text field
 * defaulting to "" so unset media simply read as absent. setContent recognises a '#'-prefixed quiz
 * form, stores its first part apart and flags the message as a question. getUrlImage picks a
 * picture path by size and appends ".jpg" when no image extension ends it. CREATOR rebuilds a
 * message from an Android Parcel, setting only a subset of fields.
 */
package com.belrivik.uptvlib.bdd.web.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Message implements Serializable {

	/**
	 * Size codes understood by getUrlImage. Any other value selects imagePath.
	 */
	public final static int SIZE_SMALL_PIC = 0;
	public final static int SIZE_MOBILE_PIC = 1;
	public final static int SIZE_MEDIUM_PIC = 2;
	public final static int SIZE_LARGE_PIC = 3;

	/**
	 * '#' both marks a question when it is the first character and separates its parts.
	 */
	private final static char MESSAGE_TYPE_CHAR_QUESTION = '#';
	public final static char MESSAGE_TYPE_CHAR_REPONSE = '§';
	public final static char MESSAGE_TYPE_CHAR_SERVICE = '@';

	private final static int MESSAGE_TYPE_QUESTION = 1;
	private final static int MESSAGE_TYPE_REPONSE = 2;

	/**
	 * Holds the text between the first two '#' of a question message. It is "" otherwise.
	 */
	private String data_quizz = "";

	/**
	 * 0 means an ordinary message, and setContent raises it to MESSAGE_TYPE_QUESTION.
	 */
	private int message_type = 0;

	private String id = "";
	private Friend sender = new Friend();
	private String content = "";
	private String date = "";
	private String timestamp = "";
	private String audioPath = "";
	private String videoPath = "";
	private String imagePath = "";
	private String mobilePic = "";
	private String smallPic = "";
	private String mediumPic = "";
	private String largePic = "";

	public Message() {
		super();
	}

	public String getContent() {
		return content;
	}

	/**
	 * For content of two or more characters starting with '#', tokens are split on '#'. For
	 * example "#abc#hello" gives data_quizz "abc" and content "hello", and anything after a third
	 * '#' is dropped. With only one token, as in "#abc", the second nextToken throws and is
	 * caught: data_quizz is already "abc", the type stays question, and the original "#abc" is
	 * stored.
	 */
	public void setContent(String content) {

		// détection si MESSAGE question
		// provoqué par une méthode si
		// message est une question
		try {

			if (content != null && content.length() > 1) {

				if (content.charAt(0) == MESSAGE_TYPE_CHAR_QUESTION) {
					message_type = MESSAGE_TYPE_QUESTION;

					StringTokenizer st = new StringTokenizer(content,
							"" + MESSAGE_TYPE_CHAR_QUESTION);
					setData_quizz(st.nextToken());
					content = st.nextToken();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.content = content;
	}

	public String getData_quizz() {
		return data_quizz;
	}

	public void setData_quizz(String data_quizz) {
		this.data_quizz = data_quizz;
	}

	/**
	 * True only after setContent detected the '#' prefix.
	 */
	public boolean isMessageQuestion() {

		if (message_type == MESSAGE_TYPE_QUESTION) {
			return true;
		}
		return false;
	}

	public boolean isMessageReponse() {
		if (message_type == MESSAGE_TYPE_REPONSE) {
			return true;
		}
		return false;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Friend getSender() {
		return sender;
	}

	public void setSender(Friend sender) {
		this.sender = sender;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	/**
	 * hasAudio, hasVideo and hasImage treat null and "" alike as no media.
	 */
	public boolean hasAudio() {
		if (audioPath == null || audioPath.length() == 0) {
			return false;
		}
		return true;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public boolean hasVideo() {
		if (videoPath == null || videoPath.length() == 0) {
			return false;
		}
		return true;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean hasImage() {
		if (imagePath == null || imagePath.length() == 0) {
			return false;
		}
		return true;
	}

	public String getLargePic() {
		return largePic;
	}

	public void setLargePic(String largePic) {
		this.largePic = largePic;
	}

	public String getMediumPic() {
		return mediumPic;
	}

	public void setMediumPic(String mediumPic) {
		this.mediumPic = mediumPic;
	}

	public String getMobilePic() {
		return mobilePic;
	}

	public void setMobilePic(String mobilePic) {
		this.mobilePic = mobilePic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	/**
	 * retourne l'url d'une image du message
	 * 
	 * @param pictureSize
	 *            : - Message.SIZE_LARGE_PIC - Message.SIZE_MEDIUM_PIC -
	 *            Message.SIZE_MOBILE_PIC - Message.SIZE_SMALL_PIC
	 */

	public String getUrlImage(int pictureSize) {

		String urlImage = "";

		switch (pictureSize) {
		case SIZE_SMALL_PIC:
			urlImage = getSmallPic();
			break;

		case SIZE_MOBILE_PIC:
			urlImage = getMobilePic();
			break;

		case SIZE_MEDIUM_PIC:
			urlImage = getMediumPic();
			break;

		case SIZE_LARGE_PIC:
			urlImage = getLargePic();
			break;

		default:
			urlImage = getImagePath();
			break;
		}

		// An empty path is returned as is, with no ".jpg" added.
		if (urlImage.length() == 0) {
			return urlImage;
		}

		// controle extensions .jpg .jpeg .bmp .gif .png

		try {
			String[] validExtensions = { ".jpg", ".jpeg", ".bmp", ".gif",
					".png" };

			boolean isValidExtension = false;

			for (String validExtension : validExtensions) {

				// A path shorter than the extension being tested makes substring throw, and the
				// catch returns the path unchanged. So "pic" comes back without ".jpg".
				if (urlImage.substring(
						urlImage.length() - validExtension.length()).toLowerCase()
						.equals(validExtension.toLowerCase())) {
					isValidExtension = true;
					break;
				}

			}

			if (!isValidExtension) {
				urlImage += ".jpg";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return urlImage;
	}

	/**
	 * Builds messages through the private Parcel constructor. newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	/**
	 * Reads id, content, date, timestamp and sender in that fixed order, so the parcel must have
	 * been written in the same order. content is assigned directly, bypassing setContent, so
	 * message_type stays 0 and data_quizz stays "".
	 */
	private Message(Parcel in) {

		id = in.readString();
		content = in.readString();
		date = in.readString();
		timestamp = in.readString();
		sender = in.readParcelable(getClass().getClassLoader());

	}

}
