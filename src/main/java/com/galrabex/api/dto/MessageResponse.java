/*
 * Carries a message-feed reply and pushes parts of it into local storage through LocalStoreUtil.
 * After the fields are filled, callers run the three setSharedPrefs methods. One stores last_seen
 * in the slot for the current feed, one stores points and nickname, and one stores ban state and
 * sets the public showScreen flag. The last two act only when points_category is non-zero, and the
 * ban step reads mystatus and banstarttime, so those must be set first.
 */
package com.galrabex.api.dto;

import android.content.Context;

import com.galrabex.bean.Message;
import com.galrabex.utils.LocalStoreUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageResponse {
	private String delta;
	private int last_seen;	
	private Status status;
	private List<Message> info;
	private int mypoints;
	private int points_category;
	private String banstarttime;
	private String mystatus;
	private int banduration;
	/**
	 * Public and starts at 0. Only setSharedPrefsBanDetails changes it, setting 1 while a ban is
	 * still running.
	 */
	public int showScreen=0;
	private String last_nick_name;

    public String getDelta() {
        return delta;
    }
    public void setDelta(String delta) {
        this.delta = delta;
    }
    
    public void setSharedPrefsLastSeen(Context m_context) {
    	
    	// The stored switch picks the slot: 1 new, 2 hot, 3 my, 4 all. Any other value, including
    	// 0, stores nothing.
    	int switch_last_seen =  LocalStoreUtil.getSwitchLastSeen(m_context);
    	
    	switch (switch_last_seen) {
		case 1:
				LocalStoreUtil.saveLastSeenNew(last_seen, m_context);
			break;
		case 2:	
				LocalStoreUtil.saveLastSeenHot(last_seen, m_context);
			break;
		case 3:
				LocalStoreUtil.saveLastSeenMy(last_seen, m_context);
			break;
		case 4:
				LocalStoreUtil.saveLastSeenAll(last_seen, m_context);
			break;
		default:
			break;
		}
    }
    
    public void setSharedPrefsUserPoints(Context m_context) {		
		if(points_category!=0)
		{
			LocalStoreUtil.savemypoints(mypoints,m_context);
			// The points delta is reset to 0 each time a fresh total is saved.
			LocalStoreUtil.savemypointsdelta(0,m_context);
			LocalStoreUtil.saveNickname(last_nick_name, m_context);
		}
	}
    public void setSharedPrefsBanDetails(Context m_context) {		
		
    	
    		if(points_category!=0)
    		{
    			
				if(mystatus.equals("I"))
				{		
					LocalStoreUtil.setisbanned(1, m_context);
					LocalStoreUtil.setBanDuration(banduration, m_context);
					LocalStoreUtil.setBanStartTime(banstarttime, m_context);
					try
					{
						
						// ban duration in hours, converted to milliseconds
						long ban_duration_millis = 60L*60*1000*banduration;
						// Formatting the current time and parsing it back drops milliseconds, so
						// both times have whole-second precision in the same default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
					 	String currentDateandTime = sdf.format(new Date());
					 	Date current =sdf.parse(currentDateandTime);
					 	Date ban_start =sdf.parse(banstarttime);
					 	long milli_of_curr_time = current.getTime();
					 	long milli_of_ban_start = ban_start.getTime();
					 	long milli_of_ban_end =  milli_of_ban_start+ban_duration_millis;
					 	// Example: banduration 2 gives 7,200,000 ms. If the ban started one hour
					 	// ago, diff is 3,600,000, which is above zero, so showScreen becomes 1.
					 	long diff = milli_of_ban_end-milli_of_curr_time;
					 	
					 	if(diff>0L)
					 	showScreen = 1;
					 	else
					 	showScreen=0;
					}
					catch (ParseException e) 
					{					
						// If banstarttime cannot be parsed, the stack trace is printed and
						// showScreen keeps its prior value, although the banned flag, duration and
						// start time were already stored above.
						e.printStackTrace();
					}

					
				}
				else if(mystatus.equals("A"))
				{
					LocalStoreUtil.setisbanned(0, m_context);
					showScreen = 0;
				}
    		}
	}
    
    public int getLast_seen() {
        return last_seen;
    }
    public void setLast_seen(int last_seen) {
        this.last_seen = last_seen;
    }
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    /**
     * Messages are held in the field named info.
     */
    public List<Message> getMessages() {
        return info;
    }
    public void setMessages(List<Message> messages) {
        this.info = messages;
    }
	public int getMypoints() {
		return mypoints;
	}
	public void setMypoints(int mypoints) {
		this.mypoints = mypoints;
	}
	public int getPoints_category() {
		return points_category;
	}
	public void setPoints_category(int points_category) {
		this.points_category = points_category;
	}
	public String getBanstarttime() {
		return banstarttime;
	}
	public void setBanstarttime(String banstarttime) {
		this.banstarttime = banstarttime;
	}
	public String getMystatus() {
		return mystatus;
	}
	public void setMystatus(String mystatus) {
		this.mystatus = mystatus;
	}
	public int getBanduration() {
		return banduration;
	}
	public void setBanduration(int banduration) {
		this.banduration = banduration;
	}
	
	public String getLast_nick_name() {
		return last_nick_name;
	}
	public void setLast_nick_name(String last_nick_name) {
		this.last_nick_name = last_nick_name;
	}

}
