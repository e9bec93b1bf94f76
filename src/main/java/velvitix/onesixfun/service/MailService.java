/*
 * Keeps a local copy of the user's mailbox in the "16FUN" database and syncs it with the server's
 * mail calls. refresh asks only for mails newer than the highest stored mid, trims the store to
 * inboxSize and saves new mails with their attachments. inbox reads the store, falls back to
 * refresh when it is empty, and fills each mail's attachments through getAttachs. send, delete,
 * open and transfer call the server first and change local rows, items or cash only after a
 * successful reply; delete, open and transfer report a local failure as DATABASE_ERROR.
 */
package velvitix.onesixfun.service;

import android.content.ContentValues;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API.APICall;
import velvitix.onesixfun.api.API.APIResult;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.MailTransferResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.exception.AndroidPersistableException;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.utils.Utility;

/**
 * MailService provides a set of functions handling mail
 * @see also {@link APICall}
 */
public class MailService {
	private APP App;
	/**
	 * Largest number of mails refresh keeps in the local store.
	 */
	private final int inboxSize = 100; // inbox size

	
	public MailService(APP app) {
		App = app;
	}
	
	/**
	 * refresh returns a list of mail
	 * @return {@link ListResponse<Mail>}
	 */
	public ListResponse<Mail> refresh() {
		// The badge is cleared before any request, so it stays zero even if the refresh fails.
		App.user.setMailBadge(0);//clear the mail badge
		ListResponse<Mail> lResp = new ListResponse<Mail>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		try {
			AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			adm.open();
			
			//get user's mail
			List<Mail> localMails = adm.getAll(Mail.class, null, "mid desc", null);

			// The store is read newest-first by mid, so its first entry's mid lets the server
			// return only later mails; with an empty store the request is sent without a mid.
			if(localMails.size() > 0) {
				//if past mail exists, then get news
				params.add(new BasicNameValuePair("mid", String.valueOf(localMails.get(0).Mid)));
				lResp = new APIRequest().send(APICall.MAIL_INBOX, params, App.user.getToken()).
										getList(new TypeToken<List<Mail>>(){}.getType());
			}
			else {
		    	//get user's day 1 mails
		    	lResp = new APIRequest().send(APICall.MAIL_INBOX, App.user.getToken()).
										getList(new TypeToken<List<Mail>>(){}.getType());
		    }
		    
			if (lResp.Success) {
				//consolidate
				localMails.addAll(0, lResp.List);
				if (localMails.size() > inboxSize) {
					//delete
					adm.delete(Mail.class, "mid < " + String.valueOf(localMails.get(inboxSize - 1).Mid));
					adm.delete(Attach.class, "Mid<" + String.valueOf(localMails.get(inboxSize - 1).Mid));
				}
				//add into DB
				adm.createBatch(lResp.List);
				for(Mail m : lResp.List) {
					if(m.Attaches != null && m.Attaches.size() > 0) {
						List<Attach> workAr = new ArrayList<Attach>();
						for(Attach a : m.Attaches) {
							// Each attachment is given its parent's mid so getAttachs and the
							// deletes by Mid can find it.
							a.Mid = m.Mid;
							workAr.add(a);
						}
						adm.createBatch(workAr);
					}
				}
			}
			adm.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
	    	lResp.setResult(APIResult.DATABASE_ERROR);
		}

		return lResp;
	}
	
	/**
	 * inbox returns a list of mail
	 * @return {@link ListResponse<Mail>}
	 */
	public ListResponse<Mail> inbox() {
		ListResponse<Mail> lResp = new ListResponse<Mail>();
		//get localInbox
		try {
			AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			adm.open();
			//get user's mail
			lResp.List = adm.getAll(Mail.class, null, "mid desc", null);
			adm.close();
			// An empty store triggers refresh, which makes a network call; its response, failures
			// included, replaces this one.
			if (lResp.List.size() == 0) {
				//if not existing, refresh
				lResp = refresh();
			} else {
				lResp.setResult(APIResult.SUCCESS);
			}
		} catch (Exception e) {
			Utility.HandleExp(e);
	    	lResp.setResult(APIResult.DATABASE_ERROR);
		}
		//load the attaches of each mail
		if(lResp.List != null) {
			// Opens the database once per mail through getAttachs; a mail whose query failed gets
			// null Attaches.
			for(int i=0; i<lResp.List.size(); i++) {
				lResp.List.get(i).Attaches = getAttachs(lResp.List.get(i).Mid).List;
			}
		}
		return lResp;
	}
	
	/**
	 * get MAIL PACKET ATTACHES
	 * @return {@link ListResponse<Attach>}
	 */
	public ListResponse<Attach> getAttachs (int mid) {
		ListResponse<Attach> mResp = new ListResponse<Attach>();
		mResp.List = null; 	
		AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
		adm.open();
		try {
			// Code and Success are set only when the query succeeds; on
			// AndroidPersistableException List stays null and the response is not marked
			// successful.
			mResp.List = adm.getAll(Attach.class, "Mid=" + mid, "Mid", null);
			mResp.Code = 200;
			mResp.Success = true;
		} catch (AndroidPersistableException e) {
			e.printStackTrace();
		}	
		adm.close();
		return mResp;
	}
	/**
	 * send returns a {@link BaseResponse} handling mail sending action
	 * @return {@link BaseResponse}
	 */
	public BaseResponse send(String toid, String msg, String attach, int money) {
		BaseResponse resp = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ToUid", toid));
		params.add(new BasicNameValuePair("Message", msg));

		// The Attach parameter is sent only when attach is non-empty.
		if(attach != null && attach.length() > 0) {
			params.add(new BasicNameValuePair("Attach", String.valueOf(attach)));
		}

		APIRequest rq = new APIRequest();
		resp = rq.send(APICall.MAIL_SEND, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (resp.Success == true) {
			//deduct the attach items
			if(attach != null && attach.length() > 0) {
				// attach is a ";"-separated list whose entries start with an item id before "|",
				// e.g. "12|1;0|5" consumes item 12 once and skips id 0, since only positive ids
				// count. The "|" is escaped because split takes a regex.
				String[] items = attach.split(";");
				for(String its : items) {
					String[] id = its.split("\\|");
					int iid = Integer.parseInt(id[0]);
					if(iid > 0) {
						new ItemService(App).consumeItem(iid);
					}
				}
			}
			// deduct money
			long cashDeduct = App.user.getCash() - money; 
			App.user.setCash(cashDeduct);
		}
		return resp;
	}
	
	/**
	 * delete returns a {@link BaseResponse} accepts mail list
	 * @return {@link BaseResponse}
	 */
	public BaseResponse delete(String mid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mid", String.valueOf(mid)));

		APIRequest rq = new APIRequest();
		BaseResponse resp = rq.send(APICall.MAIL_DELETE, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (resp.Success) {
			//clear the data in database
			try {
				AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
				adm.open();
				// mid is a ";"-terminated list, e.g. "4;9;" becomes "(4,9)"; each part goes
				// through parseInt, so a non-numeric part throws and is reported as DATABASE_ERROR
				// after the server has already deleted.
				String[] parts = mid.substring(0, mid.length() - 1).split(";");
				StringBuilder idList = new StringBuilder("(");
				for (int i = 0; i < parts.length; i++) {
					if (i > 0) {
						idList.append(',');
					}
					idList.append(Integer.parseInt(parts[i].trim()));
				}
				idList.append(')');
				String ids = idList.toString();
				adm.delete(Mail.class, "mid in " + ids);
				adm.delete(Attach.class, "mid in " + ids);
				adm.close();
			} catch (Exception e) {
				Utility.HandleExp(e);
		    	resp.setResult(APIResult.DATABASE_ERROR);
			}
		}
		return resp;
	}
	
	/**
	 * open returns a {@link BaseResponse} makes a mail opened
	 * @return {@link BaseResponse}
	 */
	public BaseResponse open(int mid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mid", String.valueOf(mid)));

		APIRequest rq = new APIRequest();
		BaseResponse resp = rq.send(APICall.MAIL_OPEN, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (resp.Success == true) {
			try {
				AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
				adm.open();
				ContentValues cv = new ContentValues();
				// The local row gets Status 1 and the mail badge drops by one but never below
				// zero.
				cv.put("Status", 1);
				adm.update(Mail.class, cv, "Mid=" + mid);
				adm.close();
				//write to user
				App.user.setMailBadge(Math.max(0, App.user.getMailBadge() - 1));
			} catch (Exception e) {
				Utility.HandleExp(e);
		    	resp.setResult(APIResult.DATABASE_ERROR);
			}
		}
		return resp;
	}
	
	/**
	 * transfer returns a {@link MailTransferResponse} claim attachment of mail
	 * @return {@link MailTransferResponse}
	 */
	public MailTransferResponse transfer(int mid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mid", String.valueOf(mid)));
		
		APIRequest rq = new APIRequest();
		MailTransferResponse resp = rq.send(APICall.MAIL_TRANSFER, params, App.user.getToken()).getJsonObject(MailTransferResponse.class);
		if (resp.Success == true) {
			try {
				// Cash is replaced by the server's total rather than adjusted.
				App.user.setCash(resp.TCash);
				
				List<Item> Il = new ArrayList<Item>();
				if (resp.Items != null && resp.Items.size() > 0) {
					for(Item i : resp.Items) {
						// Only items with a positive Iid are passed to ItemService.transfer.
						if (i.Iid > 0) Il.add(i);
					}
				}
				ItemService ItemService = new ItemService(App);
				ItemService.transfer(Il);
				
				//delete the attachement
				AndroidPersistanceManager adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
				adm.open();
				// Once claimed, the mail's local attachment rows are removed so inbox no longer
				// lists them.
				adm.delete(Attach.class, "Mid=" + mid);
				adm.close();
			} catch (Exception e) {
				Utility.HandleExp(e);
		    	resp.setResult(APIResult.DATABASE_ERROR);
			}
		}
		return resp;
	}
}
