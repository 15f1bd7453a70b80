/*
 * Starts every ad unit of a request at once and treats list order as priority. A slot's success is
 * delivered only when no earlier slot is still LOADING; otherwise the ad is parked in a cache
 * shared with other loaders. When a slot fails, the earliest parked success with no LOADING slot
 * before it is delivered. Once an ad is delivered or the request fails, the overall state blocks
 * any further delivery for it, and later ads are only cached. A per-slot timeout, removal of the
 * pending callback, and cancellation of the timer together make sure each slot is settled once.
 */
package app.ads.loading;

import ads.request.AdRequest;
import ads.request.AdSlotStates;
import ads.request.AdSlotStates.SlotState;

import models.AdUnit;

import R.BannerAdapter;

import mediation.core.AdapterInitializer;

import ui.component.AttachListener;
import ui.component.AttachListener.ResultCallback;

import android.app.Activity;
import android.os.Handler;

import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Requests all ad units of a request at once and delivers a successful ad only
 * when every earlier unit has finished loading.
 */
public class SequentialAdLoader {

    private final AdapterInitializer adFactory;
    /**
     * Holds callback ids still awaiting an answer. An id is removed on the first success, error or
     * timeout, so whichever comes later is ignored or, for a success, only cached.
     */
    private final WeakHashMap<String, AttachListener> pendingCallbacks = new WeakHashMap<>();
    private final Handler handler;
    /**
     * Ads that loaded but were not delivered are parked here by unit. The next loadAds call that
     * includes that unit reuses them.
     */
    private final WeakHashMap<AdUnit, BannerAdapter> loadedAds;

    public SequentialAdLoader(AdapterInitializer adFactory, Handler handler,
            WeakHashMap<AdUnit, BannerAdapter> loadedAds) {
        this.adFactory = adFactory;
        this.handler = handler;
        this.loadedAds = loadedAds;
    }

    /**
     * Returns true once no slot is LOADING. With zero units it returns true.
     */
    private boolean allSlotsSettled(AdSlotStates states) {
        for (int i = 0; i < states.getUnits().size(); i++) {
            if (states.getSlot(i) == SlotState.LOADING) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param i the index of the ad in the ad group
     * @return whether no earlier slot is still loading
     */
    private boolean canLoadAtIndex(AdSlotStates states, int i) {
        if (i == 0) {
            return true; // the first slot can always deliver
        }
        // others depends on the previous slots
        for (int j = 0; j < i; j++) {
            if (states.getSlot(j) == SlotState.LOADING) {
                return false; // one of previous slots is still loading
            }
        }
        return true;
    }

    /**
     * Scans in priority order and stops at the first LOADING slot, so it never passes a slot that
     * could still win. The ad comes from the shared cache and may be null if that entry is gone.
     */
    private BannerAdapter findReadyAd(AdSlotStates states) {
        for (int i = 0; i < states.getUnits().size(); i++) {
            SlotState state = states.getSlot(i);
            AdUnit config = states.getUnits().get(i);
            if (state == SlotState.LOADING) {
                return null;
            }
            if (state == SlotState.LOAD_SUCCESS) {
                return loadedAds.get(config);
            }
        }
        return null;
    }

    /**
     * The slot is settled before its id is removed, so a success or error arriving later finds no
     * pending callback.
     */
    private void failAndRemoveCallback(AdSlotStates states, AdRequest config, String callbackId, int i,
            LoadListener listener) {
        onAdLoadFailedInSequence(states, config, i, listener);
        pendingCallbacks.remove(callbackId);
    }

    /**
     * Runs when getLoadTimeoutMillis elapses before the adapter answers. The slot counts as failed and
     * its callback is dropped, so a later success is only cached.
     */
    private void retryAfterDelay(AdSlotStates states, AdRequest config, String callbackId, int i,
            LoadListener listener) {
        failAndRemoveCallback(states, config, callbackId, i, listener);
    }

    /**
     * <p>
     * 在顺序广告加载过程中，决定是否成功或回退以及如何处理挂起的广告可用性状态
     */
    private void onAdLoadedInSequence(AdSlotStates states, AdRequest config, int i, AdUnit data,
            BannerAdapter ad, LoadListener listener) {
        // 标记当前槽位加载成功
        states.setSlot(i, SlotState.LOAD_SUCCESS);

        // 总体状态不再是加载中，就缓存广告，不继续发布
        if (states.getOverallState() != SlotState.LOADING) {
            // Either an ad was already delivered or the request already failed; the ad is kept for
            // a later request.
            loadedAds.put(data, ad);
            return;
        }

        // 前面的槽位都已结束加载时才发布
        if (canLoadAtIndex(states, i)) {
            // 已经没有挂起的依赖项，可以安全地发布
            states.setOverallState(SlotState.LOAD_SUCCESS);
            listener.onSuccess(config, data, ad);
        } else {
            // 有其他慢广告，请将其缓存，这样以后就可以使用它
            loadedAds.put(data, ad);
        }
    }

    private void onAdLoadFailedInSequence(AdSlotStates states, AdRequest config, int i, LoadListener listener) {
        // 总是标记当前槽位的失败
        states.setSlot(i, SlotState.LOAD_FAILURE);

        // 总体状态不再是加载中，已放行
        if (states.getOverallState() != SlotState.LOADING) {
            return;
        }

        // 前面的槽位都已结束时，尝试发布已缓存的成功广告
        if (canLoadAtIndex(states, i)) {
            BannerAdapter cached = findReadyAd(states);
            if (cached != null) {
                // 发布已缓存的成功广告
                loadedAds.remove(cached.getAdConfig());
                states.setOverallState(SlotState.LOAD_SUCCESS);
                listener.onSuccess(config, cached.getAdConfig(), cached);
                return;
            }
        }

        // 没有可用的广告
        if (allSlotsSettled(states)) {

            // Reached when every slot is settled and no cached success was found. Example: with
            // two units that both fail, the second failure reports onFailure, and LOAD_FAILURE
            // blocks any repeat.
            states.setOverallState(SlotState.LOAD_FAILURE);
            listener.onFailure(config);
        }
    }

    /**
     * 根据提供的参数异步加载一组广告
     */
    public void loadAds(Activity context, AdRequest config, LoadListener listener) {
        final List<AdUnit> configs = config.getAdUnits();
        // An empty unit list fails synchronously, before any state is created.
        if (configs.isEmpty()) {
            listener.onFailure(config);
            return;
        }

        // New slot states are created for each call, so separate calls on one loader are tracked
        // apart while sharing the cache and the pending map.
        final AdSlotStates states = new AdSlotStates(config.getSessionId(), config.getConfig());
        for (int i = 0; i < configs.size(); i++) {
            final int loadIndex = i;
            final AdUnit data = configs.get(i);
            BannerAdapter cached = loadedAds.get(data);

            // A ready cached ad is consumed and settles its slot synchronously. The listener can
            // therefore fire during this loop, before later units are requested, and those units
            // are still requested afterward.
            if (cached != null && cached.isReady()) {
                // 使用缓存中已就绪的广告更新槽位
                loadedAds.remove(data);

                onAdLoadedInSequence(states, config, loadIndex, data, cached, listener);
                continue;
            }

            // 如果特定索引处尚未加载广告，请创建一个表示异步广告加载操作的对象
            final String callbackId = UUID.randomUUID().toString();
            // There is no timeout when getLoadTimeoutMillis is zero or less. Otherwise, expiry
            // counts as this slot's failure; for example, a value of 5000 fails the slot 5 s after
            // its request starts unless an answer comes first.
            final Runnable timeout = config.getLoadTimeoutMillis() <= 0 ? null
                    : () -> retryAfterDelay(states, config, callbackId, loadIndex, listener);
            if (config.getLoadTimeoutMillis() > 0 && timeout != null) {
                handler.postDelayed(timeout, config.getLoadTimeoutMillis());
            }

            // 通过工厂创建广告加载器
            AttachListener ad = adFactory.createBannerAd(config, data, new ResultCallback() {

                @Override
                public void onSuccess(AdRequest _config, AdUnit data, BannerAdapter ad) {

                    // Every ad gets its slot index, including one that is only cached;
                    // BannerAdManager logs this index as ad_info_index.
                    ad.setAdInfoIndex(loadIndex);

                    if (pendingCallbacks.containsKey(callbackId)) {
                        onAdLoadedInSequence(states, config, loadIndex, data, ad, listener);
                        pendingCallbacks.remove(callbackId);
                        // Cancels the timer so it cannot mark this slot failed later.
                        if (timeout != null)
                            handler.removeCallbacks(timeout);
                    } else {
                        // 回调已不在等待中，缓存广告供以后使用
                        loadedAds.put(data, ad);
                    }
                }

                @Override
                public void onError(AdRequest _config, AdUnit data, String errorMessage) {
                    // 如果回调仍在待处理，则处理故障
                    if (pendingCallbacks.containsKey(callbackId)) {
                        // The adapter's _config is what gets passed through to listener.onFailure.
                        onAdLoadFailedInSequence(states, _config, loadIndex, listener);
                        pendingCallbacks.remove(callbackId);
                        if (timeout != null)
                            handler.removeCallbacks(timeout);
                    }
                }
            });

            // Registered before onAttach, so an adapter that answers synchronously inside onAttach
            // still finds its callback pending.
            pendingCallbacks.put(callbackId, ad);

            // begin loading the ad asynchronously
            ad.onAttach(context);
        }
    }

    /**
     * An interface to listen for the result of an asynchronous operation that loads
     * a ad.
     */
    public interface LoadListener {
        void onFailure(AdRequest config);

        void onSuccess(AdRequest config, AdUnit data, BannerAdapter ad);
    }
}
