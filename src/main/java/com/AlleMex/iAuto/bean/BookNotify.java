/*
 * Stores a pushed booking-status message whose payload is a BookInfo, and on save spreads it
 * further: the user profile is updated from the booking, the booking is merged into the stored
 * one, then its status decides whether it is saved again or the stored booking is cleared.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;

/**
 * 预约推送消息bean
 */
public class BookNotify extends LocalData {
	private static final long serialVersionUID = -8800526167847406508L;
	
	/**
	 * Status codes compared with notifyBook.getStatus(); BOOK_ENSURE and BOOK_MODIFY take no
	 * action beyond the merge.
	 */
	private static final int BOOK_NEW = 2;
	private static final int BOOK_ENSURE = 3;
	private static final int BOOK_MODIFY = 4;
	private static final int BOOK_CANCEL = 5;
	private static final int BOOK_COMPLETE = 6;
	
	/**
	 * 预约状态更新消息的具体内容
	 */
	public BookInfo notifyBook;
	
	public static BookNotify load() {
		return FileManager
				.loadData(MyApplication.instance(), BookNotify.class);
	}

	public static void clear() {
		FileManager.clearData(MyApplication.instance(), BookNotify.class);
	}
	
	public boolean isValid(){
		return notifyBook != null && notifyBook.getErrorCode() == WebIF.ERROR_CODE_NOERR;
	}
	
	/**
	 * 判断此通知的预约是否已取消或已完成
	 * @return
	 */
	public boolean isJustInfo(){
		return notifyBook != null && 
				(BOOK_CANCEL == notifyBook.getStatus() || BOOK_COMPLETE == notifyBook.getStatus());
	}
	
	@Override
	public void save(){
		super.save();
		
		if(notifyBook != null){
			UserInfo.update(notifyBook);
			notifyBook.update();
			
			int bookStatus = notifyBook.getStatus();
			if(BOOK_NEW == bookStatus){
				// For a new booking, saving replaces the stored booking with the whole incoming
				// copy, beyond the fields update merges.
				notifyBook.save();
			}else if(BOOK_ENSURE == bookStatus){
				
			}else if(BOOK_MODIFY == bookStatus){
				
			}else if(BOOK_CANCEL == bookStatus || BOOK_COMPLETE == bookStatus){
				BookInfo.clear();
			}
		}
	}
}
