/*
 * Keeps a local, newest-first feed of server movement messages, capped at 50. A freshly parsed
 * response calls update, which merges its items into the stored list instead of saving itself.
 * Adds go to the front unless their guid is already stored, deletes remove the matching guid, and
 * the server's SystemDateTime is kept only on success. The stored list then feeds unread counts,
 * list rendering through the Movement items, and single deletes.
 */
package com.AlleMex.iAuto.bean;

import android.graphics.Color;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.adapter.CommonListAdapter;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class MovementList extends LocalData {
	
	/**
	 * Largest number of entries kept after a merge; the first 50, the newest, stay.
	 */
	private static final int MOVEMENT_SIZE_LIMIT = 50;
	private static final long serialVersionUID = -4385586759678576231L;

	public static MovementList load() {
		return FileManager.loadData(MyApplication.instance(), MovementList.class);
	}
	
	public static void clear() {
		FileManager.clearData(MyApplication.instance(), MovementList.class);
	}
	
	/**
	 * Drops the stored SystemDateTime and saves; does nothing when no list is stored.
	 */
	public static void resetUpdateTime() {
		MovementList temp = MovementList.load();
		
		if(null != temp) {
			temp.systemDateTime = null;
			temp.save();
		}
	}
	
	/**
	 * One feed entry. operatorType tells whether the server adds or deletes it. isRead is local
	 * state that survives merges, because an entry with an existing guid is never replaced.
	 */
	public static class Movement extends CommonListAdapter.CommonListItem implements Serializable {

		private static final long serialVersionUID = 2756156425331623255L;
		
		/**
		 * Server operation codes; only delete is tested, so any other value is handled as an add.
		 */
		private static final int OPERATE_TYPE_ADD = 0x0b;
		private static final int OPERATE_TYPE_DELETE = 0x0c;
		@SuppressWarnings("unused")
		private static final int OPERATE_TYPE_MODIFY = 0x0d;
		private String movementGuid;
		private String title;
		private String content;
		private String iconUrl;
		private int operatorType;
		private String createTime;
		private boolean isRead = false;

		public boolean isDelete() {
			return OPERATE_TYPE_DELETE == this.operatorType;
		}

		public void setRead(boolean isRead) {
			this.isRead = isRead;
		}

		public boolean isRead() {
			return isRead;
		}

		@Override
		public String getListContent() {
			return this.content;
		}

		@Override
		public String getListTitle() {
			return this.title;
		}

		@Override
		public int getListColor() {
			// Read entries show in grey, unread ones in white.
			return isRead ? 0xffaaaaaa : Color.WHITE;
		}

		@Override
		public String getListTitleExtra() {

			return this.createTime;
		}

		public String getMovementGuid() {
			return movementGuid;
		}

		@JsonProperty("MovementGuid")
		public void setMovementGuid(String movementGuid) {
			this.movementGuid = movementGuid;
		}

		public String getTitle() {
			return title;
		}

		@JsonProperty("Title")
		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		@JsonProperty("Content")
		public void setContent(String content) {
			this.content = content;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		@JsonProperty("IconUrl")
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public int getOperatorType() {
			return operatorType;
		}

		@JsonProperty("OperatorType")
		public void setOperatorType(int operatorType) {
			this.operatorType = operatorType;
		}

		public String getCreateTime() {
			return createTime;
		}

		@JsonProperty("CreateTime")
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

	}

	private int errorCode = WebIF.ERROR_CODE_NO_ERRFIELD;
	private String systemDateTime;
	private List<Movement> mList;

	public int getErrorCode() {
		return errorCode;
	}

	@JsonProperty("ErrorCode")
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getSystemDateTime() {
		return systemDateTime;
	}

	@JsonProperty("SystemDateTime")
	public void setSystemDateTime(String systemDateTime) {
		this.systemDateTime = systemDateTime;
	}

	public List<Movement> getmList() {
		return mList;
	}

	@JsonProperty("MList")
	public void setmList(List<Movement> mList) {
		this.mList = mList;
	}

	
	
	/**
	 * Called on the new response: loads the stored list, or starts an empty successful one, and
	 * merges into it; this object itself is not saved.
	 */
	@Override
	public void update() {
		MovementList oldList = MovementList.load();
		if (null == oldList || null == oldList.mList) {
			oldList = new MovementList();
			oldList.systemDateTime = null;
			oldList.mList = new ArrayList<Movement>();
			oldList.errorCode = WebIF.ERROR_CODE_NOERR;
		}

		if (WebIF.ERROR_CODE_NOERR == this.errorCode && null != this.mList) {
			// Reversing and then inserting each item at index 0 keeps the response order on top.
			// Incoming A, B, C becomes C, B, A, and three front inserts yield A, B, C ahead of the
			// older entries. The reversal changes this response's own list.
			Collections.reverse(this.mList);
			for (Movement newMovement : this.mList) {
				addNewMovement(oldList.mList, newMovement);
			}

			oldList.systemDateTime = this.getSystemDateTime();
		}
		
		// Truncation runs even after a failed response and keeps the first 50 entries.
		if(MOVEMENT_SIZE_LIMIT < oldList.mList.size()) {
			oldList.mList = oldList.mList.subList(0, MOVEMENT_SIZE_LIMIT);
		}
		
		oldList.save();
	}

	/**
	 * Counts only non-delete entries, so a response carrying just deletes reports no new message.
	 */
	public boolean hasNewMsg() {
		boolean result = false;

		if (this.mList != null && this.mList.size() != 0) {
			for (Movement movement : this.mList) {
				if (!movement.isDelete()) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Counts entries whose isRead is false; a null list gives zero.
	 */
	public int unReadNum() {
		int result = 0;
		
		if (this.mList != null) {
			for (Movement movement : this.mList) {
				if(!movement.isRead) {
					result++;
				}
			}
		} 

		return result;
	}

	/**
	 * Removes the first entry with the same guid, then saves; expects mList to be non-null and
	 * ignores a null argument.
	 */
	public void deleteMovement(Movement movement) {
		if(null != movement) {
			Iterator<MovementList.Movement> iter = mList.iterator();
			while(iter.hasNext()) {
				MovementList.Movement m = iter.next();
				if(m.movementGuid.equals(movement.movementGuid)) {
					iter.remove();
					break;
				}
			}
			
			this.save();
		}
	}

	/**
	 * A delete removes the first stored entry with the same guid, or nothing if none matches. An
	 * add goes to the front only when no stored entry shares its guid, so a repeated message is
	 * kept once.
	 */
	private void addNewMovement(List<Movement> oldList, Movement movement) {
		if (movement.isDelete()) {
			Iterator<MovementList.Movement> iter = oldList.iterator();
			while(iter.hasNext()) {
				MovementList.Movement m = iter.next();
				if(m.movementGuid.equals(movement.movementGuid)) {
					iter.remove();
					break;
				}
			}
		} else {
			
			boolean isDuplicated = false;
			Iterator<MovementList.Movement> iter = oldList.iterator();
			
			while(iter.hasNext()) {
				MovementList.Movement m = iter.next();
				if(m.movementGuid.equals(movement.movementGuid)) {
					isDuplicated = true;
					break;
				}
			}
			
			if (!isDuplicated) {
				oldList.add(0, movement);
			}
		}
	}

}
