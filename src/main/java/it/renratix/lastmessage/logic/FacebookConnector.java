package it.renratix.lastmessage.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.model.Contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe per la gestione della connessione a Facebook
 * e della pubblicazione sulla bacheca dell'utente
 */
public class FacebookConnector {

	
	private String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	
	private String[] permissions = {"publish_stream"};
	private Facebook facebook = new Facebook(FACEBOOK_APPID);
	private LoginResult loginResult;
	
	private Context context;
	private Activity activity;
	
	// Shared preference keys
    private static final String KEY = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
 
    
    public FacebookConnector(Activity activity,Context context,LoginResult loginResultListener){
    	this.context = context;
    	this.activity = activity;
    	loginResult = loginResultListener;
    }
	
	public Facebook getFacebook(){
		return facebook;
	}
	
	/**
	 * Post di un messaggio sulla bacheca 
	 * @param userId id dell'utente da registrare nella chiamata - default me (null o "" = default)
	 * @param msg testo del messaggio
	 * @param askExternalLogin flag che determina se e' possibile eventualmente
	 * 		  richiedere il login all'utente tramite interfaccia grafica
	 * @return true se il post e' stato pubblicato
	 */
	public boolean postMessageOnWall(String userId, String msg, boolean askExternalLogin){
		
		boolean result = false;
	    if (!facebook.isSessionValid()) {
	        login(askExternalLogin);	    
	        // The authorization dialog reports back later through LoginDialogListener, so the
	        // session is checked again here. If it is not valid yet, the method returns false
	        // without waiting for the dialog.
	        if (!facebook.isSessionValid()){
	        	return result;
	        }
	    }
        // A null or empty userId posts to the authenticated user's own feed through the Graph API
        // "me" alias.
        if(userId == null || userId.equals("")){
        	userId = "me";
        }
	    Bundle parameters = new Bundle();
	    parameters.putString("message",msg);
	    
	    try{
	    	// Publishing to a feed relies on the publish_stream permission requested at
	    	// authorization. Only an IOException makes the result false.
	    	String response = facebook.request(userId +"/feed", parameters,"POST");
	        Log.d("LastMessageService", "Facebook - post eseguito con successo:" + response);
	        result = true;
	    }catch (IOException ex){
	    	ex.printStackTrace();
	    	Log.d("LastMessageService", "Facebook - Errore post:"+ex.getMessage());
	    }

        
	    return result;
	}
	
	/**
	 * Recupero la lista dei contatti dell'utente
	 * @return lista dei contatti, null in caso di errore di comunicazione
	 */
	public List<Contact> getFriendsList(){
		if(!facebook.isSessionValid()){
			login(true);
		}
		
		List<Contact> friendList = null;
		Bundle params = new Bundle();
		params.putString("fields", "name");
	    try {
	    	
	    	// On IOException friendList stays null. A parsing failure instead returns an empty or
	    	// partial list.
	    	friendList = parseFirendsJsonResult(facebook.request("me/friends",params));
	    	
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    return friendList;
	}
	
	/***
	 * Login
	 * @param createNewLogin se true mostra, se necessario, il dialog di autorizzazione
	 */
	public void login(boolean createNewLogin){
		LoginDialogListener listener = new LoginDialogListener();
		
		login(listener,createNewLogin);
		
	}
	
	/**
	 * Login con ripristino delle credenziali salvate
	 * @param listener listener di gestione
	 * @param createNewLogin se true mostra, se necessario, il dialog di autorizzazione
	 */
	public void login(LoginDialogListener listener,boolean createNewLogin){
		// Stored credentials are loaded first, so a saved, unexpired token avoids showing the
		// authorization dialog.
		restoreCredentials(facebook);
	    // If createNewLogin is false and the stored session is invalid, nothing else happens and
	    // the session stays invalid.
	    if (!facebook.isSessionValid()) {
	    	if(createNewLogin)
	    		facebook.authorize(activity,permissions,Facebook.FORCE_DIALOG_AUTH, listener);
	    }    
	}
	
	public void logout(){
		
		try {
			facebook.logout(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(String message) {
		Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	class LoginDialogListener implements com.facebook.android.Facebook.DialogListener {
        public void onComplete(Bundle values) {
            // The token is persisted before the listener is notified, so code reacting to a true
            // result finds the credentials already saved.
            saveCredentials(facebook);
            if( loginResult != null)
                loginResult.getResult(true);
        }
 
        public void onFacebookError(FacebookError error) {
            showToast(context.getString(R.string.account_facebook_authentication_failed));
            if( loginResult != null)
                loginResult.getResult(false);
        }
 
        public void onError(DialogError error) {
            showToast(context.getString(R.string.account_facebook_authentication_failed));
            if( loginResult != null)
                loginResult.getResult(false);
        }
 
        public void onCancel() {
        	showToast(context.getString(R.string.account_facebook_authentication_failed));
        	if( loginResult != null)
        		loginResult.getResult(false);
        }
    }
	
	/**
	 * The callback receives true when authorization completes, and false on a Facebook error, a
	 * dialog error or a cancel.
	 */
	public abstract static class LoginResult{
		public abstract void getResult(boolean result);
	}

	
    /**
     * Salvataggio in memoria delle credenziali per l'account Facebook
     * 
     * @param facebook istanza Facebook da cui leggere le credenziali
     * @return true se il salvataggio e' riuscito
     */
	public boolean saveCredentials(Facebook facebook){
		
		// Save, restore and clear all use this same private preferences file.
		SharedPreferences s = context.getSharedPreferences(KEY, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		
		editor.putString(TOKEN,facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		
		return editor.commit();
	}
	
	/**
	 * Recupero dalla memoria la persistenza delle credenziali 
	 * per l'account facebook
	 * @param facebook istanza Facebook su cui impostare le credenziali
	 * @return true se la sessione ripristinata e' valida
	 */
	public boolean restoreCredentials(Facebook facebook){
		
		SharedPreferences s = context.getSharedPreferences(KEY, context.MODE_PRIVATE);

	    // With no saved credentials the token defaults to null, so the restored session is not
	    // valid.
	    facebook.setAccessToken(s.getString(TOKEN, null));
	    facebook.setAccessExpires(s.getLong(EXPIRES, 0));
	 
	    return facebook.isSessionValid();		
	}
	
	/**
	 * Pulizia delle credenziali salvate per l'account facebook
	 */
	public void clearCredentials(){
		
		SharedPreferences s = context.getSharedPreferences(KEY, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		
		// Only the stored values are removed. The Facebook instance keeps its current token until
		// logout.
		editor.clear();
		editor.commit();
		
	}
	
	/**
	 * Parsing del JsonResult per recuperare la lista amici facebook
	 * @param result
	 */
	private List<Contact> parseFirendsJsonResult(String result){
		
		List <Contact> friends = new ArrayList<Contact>();
		
		try {
			JSONObject jsonFriendsObject = new JSONObject(result);
			JSONArray jsonArray = jsonFriendsObject.getJSONArray("data");

			JSONObject tempObject;
			// Any parsing exception ends the loop. The contacts added so far are returned
			// unsorted, and an unparseable response yields an empty list.
			for(int i=0; i<jsonArray.length(); i++){
				
				tempObject = jsonArray.getJSONObject(i);
				
				Contact tempFriend = new Contact();
				tempFriend.setDisplayName(tempObject.getString("name"));
				tempFriend.setContactId(tempObject.getString("id"));
				
				friends.add(tempFriend);
			}
			
			// Ordino la lista alfabeticamente
			Collections.sort(friends);
		}
		catch (Exception e ) {
	     }
		return friends;
	}
}
