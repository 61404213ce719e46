/*
 * Base class for one ad slot that cycles through a list of ad unit ids. Subclasses supply
 * doLoad/doShow/doHide/doTick and report back through onLoad/onShow/onHide/onAdClick/onAdResult.
 * loadState moves UNLOAD → LOADING → LOADED, and the isShow, ready2show and sucShow flags track a
 * show request. show() may arrive before loading finishes; ready2show then defers doShow until a
 * successful onLoad. Events go out through XASdkAD with codes 1001–1007, and init must come first
 * because load, tick and genNextAdId index idList.
 */
package com.lanmera.sdk.sdk.ad;

import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.recommend.RecommendControl;
import com.lanmera.sdk.sdk.recommend.RecommendManager;

import org.json.JSONObject;

public class AdInst {

    private final static String TAG = "XASdk-Inst";
    public static enum AdType {
        AdTypeUnknown,
        AdTypeBanner,
        AdTypeInters,
        AdTypeSplash,
        AdTypeVideo,
        AdTypeDIY,
        AdTypeEnd_ENUM,
    }

    public static enum InstType {
        AdInstUnknown,
        AdInstBanner,
        AdInstNativeBanner,
        AdInstNativeBig,
        AdInstInters,
        AdInstIntersVideo,
        AdInstNativeInters,
        AdInstSplash,
        AdInstVideo,
        AdInstNativeTmpInters,
        AdInstNativeTmpBig,
        AdInstNativeTmpBanner,
        AdInstNativeSplash,
        AdInstNativeDIYBanner,
        AdInstNativeDIYInters,
        AdInstNativeDIY,
    }
  
    public static enum LoadState{
        UNLOAD,
        LOADING,
        LOADED,
    }

    /**
     * Round-robin cursor into idList; load and genNextAdId wrap it to 0 once it reaches the list
     * length.
     */
    protected int idx = 0;
    protected AdType type = AdType.AdTypeUnknown;
    protected InstType instType;
    protected LoadState loadState = LoadState.UNLOAD;
    protected XASdkAD.ShowResult result;
    protected boolean isShow = false;
    protected boolean sucShow = false;
    protected boolean ready2show = false;
    /**
     * Consecutive load failures; tick stops retrying once this reaches twice the id count, and
     * success, show() and getFlag() reset it to 0.
     */
    protected int errorLoadTimes = 0;
    protected int errorLoadNumber = 0;
    /**
     * Reset only by a successful load, unlike errorLoadTimes.
     */
    protected int loadFailTimes=0;
    protected long sucShowTime = 0;
    protected long recordShowTime = 0;
    protected long reloadByShowSpace = 0;
    protected int showPos = 1;
    protected boolean lastHideIsSdk = false;
    private long lastShowTime = 0;
    protected long lastHideTime = 0;
    private double curRevenue = 0.0;
    protected int state = 0;
	protected boolean asReward = false;
	protected boolean loadEnable = true;
    protected JSONObject eventParams; // 事件参数json
    protected Listener listener; // 监听器
	
	public void setLoadEnable(boolean enable){
		loadEnable = enable;
	}
	
	public void setAsReward(boolean enable){
		asReward = enable;
	}
	
    protected String[] idList;
    
    public int getLoadFailTimes(){
       return  this.loadFailTimes;
    }
    
    public void init(AdType type, InstType instType, String[] list){
        this.type = type;
        this.instType = instType;
        idList = list;
        doInit();
    }
    
    public void setEventParams(JSONObject params){
        this.eventParams = params;
    }
    
    protected void doInit(){}
    
   public boolean getLastHideIsSdk(){
	   return lastHideIsSdk;
   }
    
    public static interface Listener{
        public boolean show(AdInst inst);
        public boolean hide(AdInst inst);
        public void onShow(AdInst inst, boolean success, XASdkADEvent ev);
        public void onHide(AdInst inst);
        public void onAdClick(AdInst inst);
    }
    
    public void setListener(Listener l){
        listener = l;
    }
    protected void logD(String str){
        Log.d(TAG, "[" + instType.toString() + "] " + str);
    }
    /**
     * Returns the current id and then advances. With 2 ids and idx 2, idx wraps to 0, idList[0] is
     * returned and idx becomes 1.
     */
    protected String genNextAdId(){
        if(idx >= idList.length) idx = 0;
        logD("genNextAdId:" + idx + ":" + idList[idx]);
        return idList[idx++];
    }

    /**
     * Runs only from UNLOAD with loading enabled. The state becomes LOADING before doLoad, so
     * repeated load() or tick() calls made during a load return early.
     */
    public void load(){
		if(!loadEnable) return;
        if(loadState != LoadState.UNLOAD) return;
        loadState = LoadState.LOADING;

        if(idx >= idList.length) idx = 0;
        logD("load: " + idx + ":" + idList[idx]);
		loadStartTime = System.currentTimeMillis();
        doLoad(idList[idx++]);
    }
    protected void doLoad(String id){}
    /**
     * Callbacks are ignored unless a load is in progress. On success the pending show runs before
     * event 1007 is dispatched; on failure the slot returns to UNLOAD so the next tick can retry
     * with the next id.
     */
    protected void onLoad(boolean success, XASdkADEvent ev){
        if(loadState != LoadState.LOADING) return;
        logD("onLoad: " + success + ":" + ev.message);
		if(loadStartTime>=-1){
			ev.loadAdTime = Math.abs(System.currentTimeMillis()-loadStartTime);
		}
        if(success){
            loadState = LoadState.LOADED;
            errorLoadTimes = 0;
            loadFailTimes = 0;
            curRevenue = ev.revenue;
            if(ready2show){
                doShow();
            }
          doDispatchEvent(1007, ev);
        }else{
            loadState = LoadState.UNLOAD;
            errorLoadTimes++;
            loadFailTimes++;
            errorLoadNumber++;
            doDispatchEvent(1005, ev);
        }
    }
    
    /**
     * True only when loaded and not showing. As a side effect it clears errorLoadTimes, which lets
     * tick resume loading after it has stopped.
     */
    public boolean getFlag(){
        errorLoadTimes = 0;
        if(this.loadState != LoadState.LOADED) return false;
        if(this.isShow) return false;
        return true;
    }
    
    /**
     * Event 1006 is dispatched on every call. The request is refused through r.onError when a show
     * is already active or pending, when the ad was already shown and a callback is given, or when
     * the listener rejects it. Otherwise r is kept for later callbacks, and the show is deferred
     * if no ad is loaded yet.
     */
    public void show(XASdkAD.ShowResult r){
         	Log.d(TAG, "show: " + RecommendControl.Inst().isShowRecommend("banner"));

        // An unloaded, idle banner counts as a failed load for the recommend module, which may
        // display its own banner instead.
        if(this.instType == InstType.AdInstBanner
         		&& this.loadState != LoadState.LOADED 
         		&& !isShow 
         		&& !ready2show
						&& !sucShow) {
         			 RecommendControl.Inst().countFailLoad("banner");

         			 if(RecommendControl.Inst().isShowRecommend("banner")){
         			 RecommendManager.inst().showBanner();
					 }
         		}
	 	doDispatchEvent(1006, genAdEvent());
        if(this.isShow || this.ready2show){
            this.errorLoadTimes = 0;
            this.errorLoadNumber = 0;
            if(null!=r)
                r.onError(); 
            return;
        }
        // A null r skips this check, so a show without a callback can proceed even after a
        // successful show.
        if(this.sucShow &&  null!=r){ 
            r.onError();
            return;
        }
        if(!listener.show(this)){
            if(null!=r) r.onError();
            return;
        }
        result = r;
        isShow = true;
        lastHideIsSdk = false;
        errorLoadTimes = 0;
        errorLoadNumber = 0;
        logD("show: " + loadState.toString());
        if(loadState != LoadState.LOADED) {
            ready2show = true;
            return;
        }
        doShow();
    }
    protected void doShow(){}


    /**
     * If hide() ran before the network reported the show, isShow is false and the ad is hidden
     * right away. A failed show drops the loaded ad and posts a retry to the UI thread. The retry
     * hides, reloads and shows again with the same result, and runs only if the slot is still
     * marked as showing.
     */
    protected XASdkADEvent onShow(boolean success, final XASdkADEvent ev){
      RecommendManager.inst().hideBanner();

        if(!isShow){
            doHide();
            return ev;
        }
        if(loadState != LoadState.LOADED) return ev; 
        // Only the first successful report per show counts; later ones return the event unchanged.
        if(this.sucShow) return ev;
        logD("onShow: " + success + ":" + ev.message);
        sucShow = success;
        listener.onShow(this, success, ev);
        if(success){
            this.lastShowTime = this.sucShowTime = System.currentTimeMillis();
        }else{ 
            loadState = LoadState.UNLOAD;  
            XASdk.Inst().runOnUiThread(new Runnable() { 
                public void run() { 
                    if(isShow){
                        hide(); 
                        load(); 
                        show(result);   
                    } 
                } 
            });
        } 
        ev.success = success;
        doDispatchEvent(1001, ev);
        if(result!=null) result.onShow(ev);
        return ev;
    }

    /**
     * Stamps the slot's type, instance type and event params on the event so receivers can tell
     * which slot raised it.
     */
    private void doDispatchEvent(int evt, XASdkADEvent ev){
        ev.type = this.type;
        ev.instType = this.instType;
        ev.eventParams = this.eventParams;
        XASdkAD.Inst().dispatchEvent(evt, ev);
    }
    
    protected XASdkADEvent genAdEvent(){
        XASdkADEvent ev = new XASdkADEvent();
        if(this.asReward){
            ev.isReward = true; // 通知父层这是一个奖励逻辑
        }
        ev.type = this.type;
        ev.instType = this.instType;
        ev.eventParams = this.eventParams;
        return ev;
    }
    protected void doHide(){}
    /**
     * Does nothing unless showing. It clears the show flags and returns the slot to UNLOAD unless
     * a load is already in progress. For reward slots the result gets onResult and is then
     * dropped, so result.onHide is not called for them. asReward is reset here, so it must be set
     * again before each rewarded show.
     */
    protected void onHide(){
        if(!isShow) return;
        logD("onHide");
        // Adds the time since sucShowTime to recordShowTime, and only while that total is already
        // positive. Example: 1000 + 5000 ms shown = 6000, which exceeds a reloadByShowSpace of
        // 4000, so the total resets to 0.
        if(loadState != LoadState.LOADING && recordShowTime>0){
            this.recordShowTime += Math.abs(System.currentTimeMillis()-this.sucShowTime);
            if(this.recordShowTime > this.reloadByShowSpace){
                this.recordShowTime = 0;
                loadState = LoadState.UNLOAD;
            }
            this.sucShowTime = 0;
        }
        if(loadState != LoadState.LOADING){
            loadState = LoadState.UNLOAD;
        }
        isShow = false;
        sucShow = false;
        ready2show = false;
        this.lastHideTime = System.currentTimeMillis();
           	RecommendManager.inst().hideBanner();

        listener.onHide(this);
		if(asReward){
			XASdkADEvent ev = genAdEvent();
	        if(null!=result){
			    try{
	                result.onResult(ev);
	            }catch (Exception e) {
	                e.printStackTrace();
	            }
	            result = null;
			}
		}
        doDispatchEvent(1002,genAdEvent());
		asReward = false;
		if(null!=result) result.onHide(); 
    }

    /**
     * The result callback runs before the listener and event 1003; native interstitials close on
     * click when the control enables it.
     */
    protected void onAdClick(final XASdkADEvent ev){
        if(null!=result){
           result.onClick(ev);
        }
        listener.onAdClick(this); 
        doDispatchEvent(1003,ev);
        if(XASdkAD.Inst().getControl().getIntersAdClickClose() && (ev.instType== InstType.AdInstNativeInters || ev.instType== InstType.AdInstNativeTmpInters)){ 
            hide();
        }
    }
    /**
     * Exceptions from the result callback are printed so event 1004 still goes out. The result is
     * cleared, so it receives onResult at most once and no later onHide.
     */
    protected void onAdResult(XASdkADEvent ev){
        ev.isReward = true;
        if(null!=result){
            try{
                result.onResult(ev);
            }catch (Exception e) {
                e.printStackTrace();
            }
            result = null;
        }
        doDispatchEvent(1004,ev);
    }

    /**
     * The listener can veto the hide; the show flags are cleared only later, in onHide.
     */
    public void hide(){
        if(!isShow) return;
        if(!listener.hide(this)) return;
        doHide();
    }
    
    public void hideBySdk(){
        if(!isShow) return;
        this.lastHideIsSdk = true;
        hide();
    }

    /**
     * While loading or loaded it defers to doTick. When UNLOAD it loads again until errorLoadTimes
     * reaches twice the id count: with 3 ids, retries stop after 6 consecutive failures until
     * getFlag or show resets the count.
     */
    public void tick(){
        if(loadState != LoadState.UNLOAD){
            doTick();
            return;
        }
        if(errorLoadTimes >= idList.length*2){
            doTick();
            return;
        }
        load();
    }
    protected void doTick(){}
 
    public long getLastHideTime(){
        return lastHideTime;
    }
    
	public long getLastShowTime(){
        return lastShowTime;
    }
	   
    public double getRevenue(){
        return curRevenue;
    }
    
    public void setState(int state){
        this.state = state;
    }
  
    /**
     * Set by each load() of this ad; onLoad measures against it.
     */
    long loadStartTime=-1;
}
