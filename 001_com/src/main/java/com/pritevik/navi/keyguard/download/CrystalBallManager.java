/*
 * Syncs the crystal ball publish list from the server and downloads each ball's icon files.
 * requestCrystalBalls checks network access and the cached versions, reads the old publish list
 * from the database, then requests balls for the user's favourite category IDs over a range of
 * dates starting today. It replaces the table, and on success stores the response version, starts
 * binding other users' balls when the list changed, resets the crystal red dots and flags the
 * keyguard wallpaper to reload from the database. downloadCrystalBallIcons, which needs Wi-Fi,
 * groups unfinished balls by the icon URLs they have and marks a ball finished only when all of
 * its URLs download.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.storylocker.crystalsball.CrystalRedDotManager;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallOwner;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.network.entity.CrystalBallData;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("unused")
public class CrystalBallManager {
    private static final String TAG = "k";
    
    private Context context;
    
    private static volatile CrystalBallManager instance;
    
    /**
     * When exactly one list is null neither branch runs and false is returned. With both present,
     * a size difference counts as a change; otherwise every non-null server entry must match a
     * local entry by publish ID with the same owner types, e.g. server [A, B] against local [A, C]
     * returns true at B.
     */
    private boolean hasDataDiff(List<CrystalBallPublish> server, List<CrystalBallPublish> local) {
	    // 都为空拿不到移植球，直接返回false
	    if (server == null & local == null) {
	        return false;
	    }
	    // 都不为空时逐个比较，有差异返回true
	    if (server != null & local != null) {
	        int serverSize = server.size();
	        int localSize = local.size();
	        if (serverSize != localSize) {
	            DebugLogUtil.d(TAG, "return true, diff size.");
	            return true;
	        }
	        CrystalBallPublish ball;
	        for (int i = 0; i < serverSize; i ++) {
	            ball = server.get(i);
	            if (ball != null) {
	                if (isNewBallChange(ball, local)) {
	                    // 有新球更换
	                    DebugLogUtil.d(TAG, "return true, ball change.");
	                    return true;
	                }
	            }
	        }
	        
	    }
	    return false;
    }
    
    /**
     * Double-checked locking on a volatile field; the Context from the first call is kept.
     */
    public static CrystalBallManager getInstance(Context context) {
        if (null == instance) {
            synchronized (CrystalBallManager.class) {
                if (null == instance) {
                    instance = new CrystalBallManager(context);
                }
            }
        }
        return instance;
    }
    
    private CrystalBallManager(Context context) {
        this.context = context;
    }
    
    private void bindOtherCrystalsIfChanged(
            List<CrystalBallPublish> newCrystalPublishList,
            List<CrystalBallPublish> oldCrystalPublishList) {
        // Identical lists end here, so binding work starts only after a real change in balls or
        // owners.
        if (!hasDataDiff(newCrystalPublishList, oldCrystalPublishList)) {
            DebugLogUtil.d(TAG, "crystal data no diff.");
            return;
        }
        // 比较是否需要绑定其他用户的水晶球
        DebugLogUtil.d(TAG, "start bind work");
        CrystalsBallHelper.getInstance(context).startBindOtherCrystalWork();
        
    }

    /**
     * -1 in either stored version forces a request; otherwise a request is made only when they
     * differ, e.g. server 4 and local 3.
     */
    private boolean needRequestFromNet() {
        long serverVersion = AppMultiProcessPreferenceBase.getCrystalballServerVersion(context);
        long localVersion = AppMultiProcessPreferenceBase.getCrystalballLocalVersion(context);
        DebugLogUtil.d(TAG, String.format("--needRequestFromNet--,serverVersion=%d,localVersion=%d",
                serverVersion,localVersion));

        return (-1 == serverVersion || 
                -1 == localVersion || 
                serverVersion != localVersion);
        
    }
    
    private void handleResponseData(CrystalBallData responseData) {
    }
    
    // 刷新锁屏界面
    public static void refreshKeyguardWallpaper(){
    	// Static so it can run without an instance; it logs an error and returns when the host
    	// manager or its wallpaper manager is null.
    	KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
    	if (keyguardViewHostManager == null) {
    		DebugLogUtil.e(TAG, "KeyguardViewHostManager is null.");
    		return;
    	}
		KeyguardWallpaperManager keyguardWallpaperManager = keyguardViewHostManager
				.getKeyguardWallpaperManager();
		if (keyguardWallpaperManager == null) {
			DebugLogUtil.e(TAG, "KeyguardWallpaperManager is null.");
			return;
		}
		keyguardWallpaperManager.markNextRefreshFromDb();
    }
    
    /**
     * Today plus the configured days ahead, e.g. 2 days ahead gives three dates: today, tomorrow
     * and the day after.
     */
    private String[] getDownloadDates() {
        String currentDate = DateUtils.currentSimpleDate();
        int downloadDaysInAdvance = AppPreferencesBase.getDownloadDaysInAdvance(context);
        return getDateArray(currentDate, downloadDaysInAdvance);
    }

    private boolean isNewBallChange(CrystalBallPublish ball, List<CrystalBallPublish> oldCrystalPublishList) {
        if (null == oldCrystalPublishList | oldCrystalPublishList.isEmpty()) {
            // 本地为空，服务端返回数据有变化
            return true;
        }
        int localSize = oldCrystalPublishList.size();
        CrystalBallPublish localBall;
        // Returns false on the first local entry with the same publish ID and the same owner
        // types; null local entries are skipped, and no match means the ball is new or changed.
        for (int j = 0; j < localSize; j ++) {
            localBall = oldCrystalPublishList.get(j);
            if (localBall == null) {
                continue;
            }
            // 对比ID判断是不是同一个球，且owner没有变化
            if (localBall.getmPublishId() == ball.getmPublishId()
                    && !hasOwnerChange(localBall.getmOwnerList(), ball.getmOwnerList())) {
                DebugLogUtil.d(TAG, "isNewBallChange false, check-id = " + ball.getmPublishId());
                return false;
            }
        }
        DebugLogUtil.d(TAG, "isNewBallChange true.");
        return true;
    }

    /**
     * 从服务端请求水晶球列表
     */
    public void requestCrystalBalls() {
        // 检测网络条件: permission | keyguard enabled | network available
        if (!NetAccessUtils.checkAccess(context, 
                0x01 | 0x02 | 0x10)) {
            // 0x13 checks permission, keyguard enabled and network available, with no Wi-Fi rule,
            // unlike the icon download check.
            DebugLogUtil.d(TAG, "request abort, because of accessToNetwork.");
            return;
        }
        
        if (!needRequestFromNet()) {
            DebugLogUtil.d(TAG, "needRequestFromNet is flase, return.");
            return;
        }
        // The old list is read before the insert replaces the table, because hasDataDiff needs it
        // to detect changes.
        List<CrystalBallPublish> oldCrystalPublishList = CrystalBallDBManager.getInstance(context).queryAllCrystalBall();
        
        // 去网络上请求数据
        List<Integer> favouriteIds = getFavouriteIds(context);
        String[] dates = getDownloadDates();
        try {
            // Any exception from the request, insert, binding or refresh is printed and swallowed.
            CrystalBallData responseData = InternetManager.getInstance(context).getCrystalBallList(favouriteIds, dates);
            handleResponseData(responseData);
            // 水晶球数据插入到数据库
            if (CrystalBallDBManager.getInstance(context).insertAfterDeleteAll(responseData.getCrystalBallPublishList())) {
                // Versions are written as soon as the insert succeeds, before binding and refresh,
                // so an exception in those later steps does not cause a request on the next call.
                AppMultiProcessPreferenceBase
                    .setCrystalballServerVersion(context, responseData.getRequestVersion());
                AppMultiProcessPreferenceBase.setCrystalballLocalVersion(context, responseData.getRequestVersion());
                // 判断是否需要绑定其他用户水晶球
                bindOtherCrystalsIfChanged(responseData.getCrystalBallPublishList(), oldCrystalPublishList);
                // 刷新到界面
                CrystalRedDotManager.getInstance().reset(context, responseData.getCrystalBallPublishList());
                refreshKeyguardWallpaper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean checkNetworkAccess(Context context) {
        // 检测网络权限情况: permission | keyguard enabled | wifi
        int scene = 0x01
                | 0x02
                | 0x20;
        // 0x23 checks permission, keyguard enabled and Wi-Fi; only downloadCrystalBallIcons uses
        // it, so icon files download over Wi-Fi only.
        return NetAccessUtils.checkAccess(context, scene);
    }

    /**
     * 获得用户收藏的主题分类
     * @param context
     * @return 当前用户所有收藏的favouriteIds
     */
    public List<Integer> getFavouriteIds(Context context) {
        return CategoryDBManager.getInstance(this.context).queryFavouriteIds();
    }
    
    /**
     * @param baseDate
     * @param dateCount
     * 从基准日期开始(包含自身)，计算推后若干天日期组成的一个数组.
     */
    private static String[] getDateArray(String baseDate, int dateCount) {
        // The length is dateCount + 1 because the base date is included; dateCount 0 gives just
        // the base date.
        String[] dateArray = new String[dateCount + 1];
        for (int i = 0; i <= dateCount; i++) {
            dateArray[i] = addDays(baseDate, i);
        }
        DebugLogUtil.d(TAG, "getDatesArray dateArray: " + Arrays.toString(dateArray));
        return dateArray;
    }

    private static String addDays(String baseDate, int dayCount) {
        Date date = DateUtils.stringToSimpleFormateDate(baseDate);
        // 86,400,000 ms per day; delta is a long, so dayCount * delta is computed in long, e.g.
        // dayCount 2 adds 172,800,000 ms.
        long delta = 1000L * 60 * 60 * 24;
        long newDateTime = date.getTime() + dayCount * delta;
        date.setTime(newDateTime);
        return DateUtils.simpleFormateDateToString(date);
    }

	public void downloadCrystalBallIcons() {
		if (!checkNetworkAccess(this.context)) {
			DebugLogUtil.d(TAG, "downloadCrystalBallIcons abort, because of accessToNetwork.");
			return;
		}
		List<CrystalBallPublish> pubDownLoadList = CrystalBallDBManager
				.getInstance(this.context).queryDownloadNotFinishCrystalBall();
		if (null != pubDownLoadList && pubDownLoadList.size() != 0) {
			// TreeSets order balls by CrystalBall's natural ordering and keep one of any balls
			// that compare equal, so a ball shared by several publish entries is downloaded once.
			Set<CrystalBall> iconDownLoadSet = new TreeSet<CrystalBall>();
			Set<CrystalBall> iconZipDownLoadSet = new TreeSet<CrystalBall>();
			Set<CrystalBall> iconBothDownLoadSet = new TreeSet<CrystalBall>();
			for (CrystalBallPublish pub : pubDownLoadList) {
				CrystalBall ball = pub.getmCrystalBall();
				String iconUrl = ball.getIconUrl();
				String iconZipUrl = ball.getIconZipUrl();
				boolean goodUrl = !TextUtils.isEmpty(iconUrl);
				boolean goodZipUrl = !TextUtils.isEmpty(iconZipUrl);
				
				// A ball with both URLs goes only to the both-set; a ball with neither URL joins
				// no set and is never marked finished.
				if (goodUrl & goodZipUrl) {
					iconBothDownLoadSet.add(ball);
					continue;
				}
				if (goodUrl) {
					iconDownLoadSet.add(ball);
					continue;
				}
				if (goodZipUrl) {
					iconZipDownLoadSet.add(ball);
					continue;
				}
			}
			
			for (CrystalBall ball : iconDownLoadSet) {
				boolean success = downloadIcon(ball);
				if (success) {
	                CrystalBallDBManager
	                        .getInstance(this.context).updateDownLoadFinish(ball);
				}
			}
			for (CrystalBall ball : iconZipDownLoadSet) {
				boolean success = downloadIconZip(ball);
				if (success) {
	                CrystalBallDBManager
	                        .getInstance(this.context).updateDownLoadFinish(ball);

				}
			}
			// Both downloads run even if the first fails, and the ball is marked finished only
			// when both succeed.
			for (CrystalBall ball : iconBothDownLoadSet) {
				boolean downloadIconSuccess = downloadIcon(ball);
				boolean downloadIconZipSuccess = downloadIconZip(ball);
				if (downloadIconSuccess && downloadIconZipSuccess) {
	                CrystalBallDBManager
	                        .getInstance(this.context).updateDownLoadFinish(ball);
				}
			}
            // Runs whenever unfinished entries existed, even if no download succeeded.
            refreshKeyguardWallpaper();
		}
	}

	/**
	 * @param ownerList
	 * @param newOwnerList
	 * 对比新旧owner的类型，进而判断owner是否有变化
	 */
	private boolean hasOwnerChange(List<CrystalBallOwner> ownerList,
			List<CrystalBallOwner> newOwnerList) {
		// Owners are compared position by position, and only their types are compared, so the same
		// types in a different order count as a change.
		int oldOwnerSize = ownerList.size();
		int newOwnerSize = newOwnerList.size();
		if (oldOwnerSize != newOwnerSize) {
			return true;
		}
		for (int i = 0;i < oldOwnerSize; i++) {
			CrystalBallOwner oldOwner = ownerList.get(i);
			CrystalBallOwner newOwner = newOwnerList.get(i);
			if (oldOwner.getOwnerType() != newOwner.getOwnerType()) {
				return true;
			}
		}
		return false;
	}

	private boolean downloadIconZip(CrystalBall ball) {
		boolean successDown = false;
		String iconZipUrl = ball.getIconZipUrl();
        // A zip already in the store counts as success without downloading; a download exception
        // is printed and gives false.
        if (StoreManager.existDownloadAppIcon(iconZipUrl)) {
        	return true;
        }
        try {
        	successDown = DownloadManager
					.getInstance(CrystalBallManager.this.context)
					.downloadCrystalBallIconZip(ball);
        } catch (Exception e) {
            e.printStackTrace();
        } 
		DebugLogUtil.d(TAG, "downloadIconZip iconZipUrl:"
				+ iconZipUrl + "---success:"
				+ successDown);
		return successDown;
		
	}

	private boolean downloadIcon(CrystalBall ball) {
		boolean successDown = false;
		String iconUrl = ball.getIconUrl();
		String iconMd5 = ball.getIconMd5();
        // Passes the icon MD5 along with the URL; there is no store check or try block here, so
        // any exception goes to the caller.
        successDown = DownloadManager
				.getInstance(CrystalBallManager.this.context)
				.downloadAppIcon(iconUrl, iconMd5);
		return successDown;
	}
}
