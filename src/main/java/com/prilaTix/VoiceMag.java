/*
 * Exposes audio controls to a web view's script layer as a module: it switches the device audio
 * mode between in-call and normal, and plays or stops one file at a time. The AudioManager is
 * fetched lazily on the first mode change and then kept. The single MediaPlayer field is shared by
 * startPlay and stopPlay, so a new play releases the old one.
 */
package com.prilaTix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMag extends UZModule {
	MediaPlayer  player;
	AudioManager audioManager;//管理对象
    public VoiceMag(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_onCall(UZModuleContext moduleContext) {
    	if(audioManager==null){
		     audioManager= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.setMode(AudioManager.MODE_IN_CALL);//接电话模式
    }
    
    public void jsmethod_onNormal(UZModuleContext moduleContext){
    	if(audioManager==null){
		     audioManager= (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);//正常模式
    }
    public void jsmethod_startPlay(UZModuleContext moduleContext){
    	String path=moduleContext.optString("path");
    	if(path==null){
    		JSONObject ret = new JSONObject();
    		try{
    			ret.put("msg", "没有音频文件");
    		}catch(JSONException e1) {e1.printStackTrace();}
  		    moduleContext.error(ret, ret, false);
  		    return;
    	}
    	// The previous player is released before the next one is made.
    	if(player!=null){
    		player.release();
    	}
    	player=new MediaPlayer();
    	try{
    		player.setDataSource(path);//音频源
    		// prepare blocks until the source is ready, so start can be called directly after it.
    		player.prepare();//预处理
    	}catch(Exception e){//错误处理
    		// On a failed load the player is released and cleared, so a later stopPlay returns
    		// early instead of stopping an unprepared player.
    		player.release();
    		player=null;
    		JSONObject ret = new JSONObject();
    		try{
    			ret.put("msg", "播放错误"+path+e);
    		}catch(JSONException e1) {e1.printStackTrace();}
  		    moduleContext.error(ret, ret, false);
  		    return;
    	}
    	player.start();
    }
    public void jsmethod_stopPlay(UZModuleContext moduleContext){
        // With no player to stop there is nothing to do; a stopped player is released.
        if(player==null){
        	return;
	    }
		player.stop();
		player.release();
		player=null;
    }
}
