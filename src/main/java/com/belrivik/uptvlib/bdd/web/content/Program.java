/*
 * Holds one TV programme's schedule and descriptive data, with start and stop kept as text whose
 * characters 0–9 are the date, 11–12 the hour and 14–15 the minute, the same layout getProgression
 * formats the current time in. setStart and setStop shift incoming times by the device zone's
 * whole-hour offsets, captured when the object is built. The constructors and the Parcel read
 * store times exactly as given. The helpers that cut start and stop by fixed substrings throw
 * StringIndexOutOfBoundsException on the empty defaults, so they need real times first.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.belrivik.uptvlib.bdd.web.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import com.belrivik.uptvlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Program implements Parcelable{
    private String id;
    private String start;
    private String stop;
    private Channel channel;
    private String title;
    private String category;
    private String thumbnail;
    /**
     * A count kept apart from likers; addLiker and setLikers do not change it.
     */
    private int like;
    private String subCategory;
    private String description;
    private String critique;
    private ArrayList<String> directors;
    private ArrayList<String> actors;
    private ArrayList<String> likers;
    /**
     * Captured once per object, so a Program built before a daylight change keeps adding the old
     * amount in setStart and setStop; not written to the parcel.
     */
    private int dst;
    /**
     * The zone's standard offset in whole hours, added to dst by setStart and setStop.
     */
    private int rawOffset;

    /**
     * Every text field starts empty and every list starts empty, so getters return non-null values
     * until a setter stores null.
     */
    public Program() {
        this.id = "";
        this.start = "";
        this.stop = "";
        this.channel = new Channel();
        title = "";
        category = "";
        thumbnail = "";
        this.like = 0;
        subCategory="";
        this.description="";
        this.critique="";
        directors= new ArrayList<>();
        actors= new ArrayList<>();
        likers= new ArrayList<>();
        // Both offsets are whole hours and integer division drops any fraction: a raw offset of
        // 3,600,000 ms gives 1, and a 5h30 zone (19,800,000 ms) gives 5.
        this.dst= dstHours();
        this.rawOffset= TimeZone.getDefault().getRawOffset()/(1000 * 60 * 60);
    }

    /** The zone's daylight amount in whole hours, counted only while daylight time is in effect. */
    private static int dstHours() {
        TimeZone zone = TimeZone.getDefault();
        return zone.inDaylightTime(new Date()) ? zone.getDSTSavings()/(1000 * 60 * 60) : 0;
    }

    /**
     * Defaults are set first and then overwritten in the order writeToParcel writes. The offsets
     * are recomputed on the reading device, and start and stop are stored without another shift.
     */
    private Program(Parcel in) {
        this.id = "";
        this.start = "";
        this.stop = "";
        this.channel = new Channel();
        title = "";
        category = "";
        thumbnail = "";
        this.like = 0;
        subCategory="";
        this.description="";
        this.critique="";
        directors= new ArrayList<>();
        actors= new ArrayList<>();
        likers= new ArrayList<>();

        this.dst= dstHours();
        this.rawOffset= TimeZone.getDefault().getRawOffset()/(1000 * 60 * 60);

        this.id=in.readString();

        this.start=in.readString();
        this.stop=in.readString();
        // readParcelable needs a class loader that can find Channel; this class's own loader is
        // used.
        this.channel=in.readParcelable(getClass().getClassLoader());
        this.title=in.readString();
        this.category=in.readString();
        this.thumbnail=in.readString();
        this.like=in.readInt();
        this.subCategory=in.readString();
        this.description=in.readString();
        this.critique=in.readString();

        // writeStringList wrote a count followed by that many strings; a negative count runs no
        // iterations and leaves the list empty.
        for(int i=0, n=in.readInt();i<n;i++){
            this.directors.add(in.readString());
        }

        for(int i=0, n=in.readInt();i<n;i++){
            this.actors.add(in.readString());
        }

        for(int i=0, n=in.readInt();i<n;i++){
            this.likers.add(in.readString());
        }

    }

    /**
     * Stores the given times unshifted, unlike setStart and setStop.
     */
    public Program(String id, String debut, String fin, String titre) {
        this.like = 0;
        this.start = "";
        this.stop = "";
        this.channel = new Channel();
        category = "";
        thumbnail = "";
        subCategory="";
        this.description="";
        this.critique="";
        directors= new ArrayList<>();
        actors= new ArrayList<>();
        likers= new ArrayList<>();
        this.dst= dstHours();
        this.rawOffset= TimeZone.getDefault().getRawOffset()/(1000 * 60 * 60);
        this.id = id;
        this.start = debut;
        this.stop = fin;
        this.title = titre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getStart() {
        return start;
    }

    /**
     * In a zone one hour from UTC during daylight time the shift is 1+1 = 2 hours; passing
     * getStart's result back in shifts it a second time.
     */
    public void setStart(String start) {
        this.start = StringUtils.FormatDateAddHour(start,dst+rawOffset);

    }

    public String getStop() {
        return stop;
    }

    /**
     * Same shift as setStart, so both ends of a programme move by the same number of hours.
     */
    public void setStop(String stop) {
        this.stop = StringUtils.FormatDateAddHour(stop,dst+rawOffset);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up here and in the
     * parcel; the same holds for directors and likers.
     */
    public ArrayList<String> getActors() {
        return actors;
    }

    public void setActors(ArrayList<String> actors) {
        this.actors = actors;
    }

    public void addActor(String actor){
        this.actors.add(actor);
    }

    public String getCritique() {
        return critique;
    }

    public void setCritique(String critique) {
        this.critique = critique;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<String> directors) {
        this.directors = directors;
    }

    public void addDirector(String directors) {
        this.directors.add(directors);
    }

    public ArrayList<String> getLikers() {
        return likers;
    }

    public void setLikers(ArrayList<String> likers) {
        this.likers = likers;
    }

    public void addLiker(String like) {
        this.likers.add(like);
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Both bounds are exclusive, so at exactly the start or stop instant the result is false.
     */
    public boolean isPlaying(Date date) {
        Date start = StringUtils.formateDate(this.start);
        Date fin = StringUtils.formateDate(this.stop);

        return date.after(start) && date.before(fin);
    }

    /**
     * Builds an hour-h-minute label; a start whose time part is 20:45:00 gives 20h45.
     */
    public String getHeureDebut() {
        return start.substring(11, 13) + "h"
                + start.substring(14, 16);
    }

    public String getHeureFin() {
        return stop.substring(11, 13) + "h"
                + stop.substring(14, 16);
    }

    /**
     * Elapsed share as minutes from start to now over getDuration, truncated to int: a 60-minute
     * programme 15 minutes in gives 100*15/60 = 25.
     */
    public int getProgression() {
        long longueur = getDuration();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        DateFormat df=new DateFormat();
        // Now is formatted in the same pattern as start so StringUtils.getDurationMinute can
        // compare the two strings.
        String actual=df.format("yyyy-MM-dd'T'HH:mm:ss", calendar.getTime()).toString();

        long debut = StringUtils.getDurationMinute(this.start, actual);

        return (int) (100 * debut / longueur);

    }

    /**
     * isEvening compares this with 10 and 20, and getProgression divides by it, both treating it
     * as minutes.
     */
    public long getDuration() {
        return StringUtils.getDurationMinute(this.start, stop);
    }

    /**
     * @return true si le programme commence entre 21h00 et 21h10 et dure plus de 10 minutes,
     * ou commence après 20h40 et dure plus de 20 minutes
     */
    public boolean isEvening() {

        // A start of 21:05 lasting 30 passes the first test. A start of 20:50 lasting 15 fails,
        // since the second test needs more than 20. A start of 20:40 never passes, because the
        // minute must exceed 40.
        int heure_debut = Integer.valueOf(this.start.substring(11, 13)), min_debut = Integer
                .valueOf(this.start.substring(14, 16));

        long diff = getDuration();

        return (((heure_debut == 21 && min_debut < 10) && diff > 10) 
        		|| ((heure_debut == 20 && min_debut > 40) && diff > 20));

    }

    /**
     * @param heure_min L'heure de début minimum
     * @param heure_max L'heure de fin maximum
     */
    public boolean isInHourly (int heure_min, int heure_max, String date) {



        int heure_debut_program = Integer.valueOf(this.start.substring(11, 13));
        // Only the yyyy-MM-dd prefixes are matched, by substring, so a programme crossing midnight
        // is found under either day.
        String startDate=start.substring(0, 10);
        String endDate=stop.substring(0, 10);

        if(startDate.contains(date) || endDate.contains(date)){
            // Only hours are compared and minutes are ignored. The end test includes heure_max.
            // With 20 and 23, a 19:00–20:30 programme matches by its end hour, and 23:15–23:50
            // matches because 23 ≤ 23. A 17:00–19:50 programme does not match.
            if(heure_debut_program >= heure_min && heure_debut_program < heure_max) {
                return true;
            }else{
                // The end hour is parsed only when the start hour misses. The last test catches
                // programmes covering the whole window: with 20 and 22, 19:00–23:30 fails both
                // hour tests, yet 19 ≤ 20 and 23 ≥ 22 make it match.
                int heure_fin_program = Integer.valueOf(stop.substring(11, 13));
                if(heure_fin_program >= heure_min && heure_fin_program <= heure_max) {
                    return true;
                }else return heure_debut_program<=heure_min && heure_fin_program>=heure_max;
            }
        }


        return false;
    }

    
    public boolean isForChannel(int channel_id,String date) {



        // Same date filter as isInHourly; only then is the channel's number compared with
        // channel_id.
        String startDate=start.substring(0, 10);
        String endDate=stop.substring(0, 10);

        if(startDate.contains(date) || endDate.contains(date)){
            
    		if(this.getChannel().getNumber() == channel_id) {
                return true;
            }else{

                return false;
            }


        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Program(Parcel); dst and rawOffset are not
        // written.
        dest.writeString(this.id);
        dest.writeString(this.start);
        dest.writeString(this.stop);
        dest.writeParcelable(this.channel, 0);
        dest.writeString(this.title);
        dest.writeString(this.category);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.like);
        dest.writeString(this.subCategory);
        dest.writeString(this.description);
        dest.writeString(this.critique);
        dest.writeStringList(this.directors);
        dest.writeStringList(this.actors);
        dest.writeStringList(this.likers);
    }

    /**
     * Lets Parcel rebuild a Program through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {

        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };


    public static Program fromCursor(Cursor p_cursor) {


        // getColumnIndex returns -1 for a column the cursor lacks, so each value is read only when
        // its column exists and holds a non-null value.
        int index_id = p_cursor.getColumnIndex("_id");
        if (index_id >= 0 && !p_cursor.isNull(index_id)) {
            long nb=p_cursor.getLong(index_id);
            Log.i("Program Id",""+nb);
        }
        int index_channelId = p_cursor.getColumnIndex("channel_id");
        if (index_channelId >= 0 && !p_cursor.isNull(index_channelId)) {
            long nb=p_cursor.getLong(index_channelId);
            Log.i("Channel Id",""+nb);
        }

        int index_titre = p_cursor.getColumnIndex("title");
        if (index_titre >= 0 && !p_cursor.isNull(index_titre)) {
            String titre = p_cursor.getString(index_titre);
            Log.i("title",""+titre);
        }

        int index_episode = p_cursor.getColumnIndex("episode_title");
        if (index_episode >= 0 && !p_cursor.isNull(index_episode)) {
            String episode = p_cursor.getString(index_episode);
            Log.i("episode",""+episode);
        }

        int index_season = p_cursor.getColumnIndex("season_number");
        if (index_season >= 0 && !p_cursor.isNull(index_season)) {
        }

        int index_ep_number = p_cursor.getColumnIndex("episode_number");
        if (index_ep_number >= 0 && !p_cursor.isNull(index_ep_number)) {
        }


        int index_short_description = p_cursor.getColumnIndex("short_description");
        if (index_short_description >= 0 && !p_cursor.isNull(index_short_description)) {
            String desc = p_cursor.getString(index_short_description);
            Log.i("Desc",""+desc);
        }

        int index_long_description = p_cursor.getColumnIndex("long_description");
        if (index_long_description >= 0 && !p_cursor.isNull(index_long_description)) {
        }
        int index_poster_art_uri = p_cursor.getColumnIndex("poster_art_uri");
        if (index_poster_art_uri >= 0 && !p_cursor.isNull(index_poster_art_uri)) {
        }
        int index_thumnail_uri = p_cursor.getColumnIndex("thumbnail_uri");
        if (index_thumnail_uri >= 0 && !p_cursor.isNull(index_thumnail_uri)) {
        }
        int index_canonical_genre = p_cursor.getColumnIndex("canonical_genre");
        if (index_canonical_genre >= 0 && !p_cursor.isNull
                (index_canonical_genre)) {
        }
        int index_content_rating = p_cursor.getColumnIndex("content_rating");
        if (index_content_rating >= 0 && !p_cursor.isNull
                (index_content_rating)) {
        }
        int index_start_time_utc_millis= p_cursor.getColumnIndex("start_time_utc_millis");
        if (index_start_time_utc_millis>= 0 && !p_cursor.isNull
                (index_start_time_utc_millis)) {
        }
        int index_end_time_utc_millis= p_cursor.getColumnIndex("end_time_utc_millis");

        if (index_end_time_utc_millis>= 0 && !p_cursor.isNull
                (index_end_time_utc_millis)) {
        }
        int index_video_width= p_cursor.getColumnIndex("video_width");
        if (index_video_width>= 0 && !p_cursor.isNull
                (index_video_width)) {
        }
        int index_video_height= p_cursor.getColumnIndex("video_height");
        if (index_video_height>= 0 && !p_cursor.isNull
                (index_video_height)) {
        }

        int index_provider_data= p_cursor.getColumnIndex("internal_provider_data");
        if (index_provider_data>= 0 && !p_cursor.isNull
                (index_provider_data)) {
            String provider_data=p_cursor.getString(index_provider_data);
            Log.i("provider",""+provider_data);
        }




        return new Program();
    }







}
