/*
 * Turns server ticket groups into at most four pending notices: one each for the bookshelf, search
 * and bookstore tab slots, plus one for the personal center. A notice is shown when its tab is
 * entered. loadTickets rebuilds douTickets and shownTypes through buildTickets, clearing mReady
 * for the rebuild. showForTag maps a tab tag to a slot, and showDialog, on the UI thread, turns
 * the entry into a NoticeBean for DouTicketDialog. showNotice removes each shown entry from both
 * collections, so an entry appears once per load, and after a collect notice it tries the personal
 * entry next.
 */
package com.norveza.douticket;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.controller.main.R;
import com.norveza.model.bean.NoticeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DouTicketFetchManager {
	private static final String TAG = "DouTicketFetchManager";
	/**
	 * Slot values stored in DouTicketItem.type; they equal TAB_BOOKSHELF, TAB_SEARCHBOOK and
	 * TAB_BOOKSTORE, which is how indexOfType finds a tab's entry.
	 */
	private static final int SLOT_ONE = 1;
    private static final int SLOT_TWO = 2;
    private static final int SLOT_THREE = 3;
    
    private static final int TAB_BOOKSHELF = 1;
    private static final int TAB_SEARCHBOOK = 2;
    private static final int TAB_BOOKSTORE = 3;
    /**
     * Personal center entry type; negative like TAB_NONE, so showFallbackDialog never falls back
     * from it.
     */
    private static final int TAB_PERSONAL = -2;
    private static final int TAB_NONE = -1;
    private static DouTicketFetchManager sInstance = null;
    
    /**
     * Pending entries in build order: slots 1 to 3, then the personal entry. shownTypes holds a
     * true key for each entry still pending; both shrink as notices are shown.
     */
    private List<DouTicketItem> douTickets = null;
    private SparseBooleanArray shownTypes = null;
    /**
     * Set to 3 by buildTickets when any group has type 3, and not reset there; while it is 3, a
     * type "4" notice skips the added-ticket broadcast.
     */
    private int fetchedType = TAB_NONE;
    
    /**
     * False while loadTickets rebuilds the lists; volatile so a thread calling showForTag sees
     * each change of the flag.
     */
    private volatile boolean mReady = false;
    
    private DouTicketFetchManager() {
    }
    
    /**
     * Synchronized so concurrent first calls create one instance; after release the next call
     * builds a fresh, empty manager.
     */
    public synchronized static DouTicketFetchManager getInstance() {
        if (sInstance == null) {
            sInstance = new DouTicketFetchManager();
        }
        return sInstance;
    }
    
    public synchronized static void release() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Returns true only when a non-empty list was built. A null or empty list leaves earlier
     * entries in place yet still sets mReady, so they can still be shown.
     */
    public boolean loadTickets(List<BeanGroup> mBeanGroups) {
    	boolean result = false;
    	
    	mReady = false;

		if (mBeanGroups != null && !mBeanGroups.isEmpty()) {
			result = buildTickets(mBeanGroups);
		}
    	
    	mReady = true;

    	return result;
    }

    /**
     * 根据书券组构建有活动的书券数据
     * 
     * @return
     */
    private boolean buildTickets(List<BeanGroup> mBeanGroups) {
        boolean ticketReady = false;

        int size = 0;

        if ((size = mBeanGroups.size()) != 0) {
            if (douTickets == null) {
                douTickets = new ArrayList<>();
            } else {
                douTickets.clear();
            }

            if (shownTypes == null) {
                shownTypes = new SparseBooleanArray();
            } else {
                shownTypes.clear();
            }

            // 书券数据存放变量
            int _useState = -1;

            int position1 = -1;
            String batchId1 = "";
            int ticketCount1 = 0;
            float price1 = 0;
            String url1 = "";

            int position2 = -1;
            String batchId2 = "";
            int ticketCount2 = 0;
            float price2 = 0;
            String url2 = "";

            int position3 = -1;
            String batchId3 = "";
            int ticketCount3 = 0;
            float price3 = 0;
            String url3 = "";

            int typePersonCenterTab = TAB_NONE;
            int ticketCountPersonCenterTab = 0;
            float pricePersonCenterTab = 0;
            // Shared by every entry: the last group that contributes supplies dotData, just as the
            // last type 1 group supplies _useState.
            String dotData = "";

            // 统计书券数据
            for (int i = 0; i < size; i++) {
                final int type = mBeanGroups.get(i).type;
                // Type 1 groups list items placed per tab position; items with any other position
                // are skipped.
                if (type == 1) {
                    final int ticketSize = mBeanGroups.get(i).beanInfo.size();
                    _useState = mBeanGroups.get(i).useState;

                    for (int j = 0; j < ticketSize; j++) {
                        int position = mBeanGroups.get(i).beanInfo.get(j).position;
                        if (position == TAB_BOOKSHELF) {
                            final int _ticketId = mBeanGroups.get(i).beanInfo.get(j).ticketId;
                            // Ids join with "_": tickets 11 then 12 at position 1 give "11_12" and
                            // count 2, and prices 5.5 and 3 sum to 8.5.
                            batchId1 = TextUtils.isEmpty(batchId1) ? String.valueOf(_ticketId) : (batchId1 + "_" + _ticketId);
                            ticketCount1++;
                            price1 += mBeanGroups.get(i).beanInfo.get(j).price;
                            url1 = mBeanGroups.get(i).beanInfo.get(j).url;
                            dotData = mBeanGroups.get(i).dotData;
                            position1 = position;
                        } else if (position == TAB_SEARCHBOOK) {
                            final int _ticketId = mBeanGroups.get(i).beanInfo.get(j).ticketId;
                            batchId2 = TextUtils.isEmpty(batchId2) ? String.valueOf(_ticketId) : (batchId2 + "_" + _ticketId);
                            ticketCount2++;
                            price2 += mBeanGroups.get(i).beanInfo.get(j).price;
                            url2 = mBeanGroups.get(i).beanInfo.get(j).url;
                            dotData = mBeanGroups.get(i).dotData;
                            position2 = position;
                        } else if (position == TAB_BOOKSTORE) {
                            final int _ticketId = mBeanGroups.get(i).beanInfo.get(j).ticketId;
                            batchId3 = TextUtils.isEmpty(batchId3) ? String.valueOf(_ticketId) : (batchId3 + "_" + _ticketId);
                            ticketCount3++;
                            price3 += mBeanGroups.get(i).beanInfo.get(j).price;
                            url3 = mBeanGroups.get(i).beanInfo.get(j).url;
                            dotData = mBeanGroups.get(i).dotData;
                            position3 = position;
                        }
                    }
                } else {
                    // Any group not of type 1 feeds the personal entry: counts add up and the
                    // title is read as an amount, e.g. titles "5" and "10" give 15. An empty title
                    // adds 0; other text must parse as a float.
                    typePersonCenterTab = TAB_PERSONAL;
                    ticketCountPersonCenterTab += mBeanGroups.get(i).count;
                    String price = mBeanGroups.get(i).title; // 其实就是金额
                    dotData = mBeanGroups.get(i).dotData;
                    pricePersonCenterTab += TextUtils.isEmpty(price) ? 0 : Float.parseFloat(price);

                    if (type == 3) {
                        fetchedType = type;
                    }
                }
            }

            // 构建书券对象
            if (position1 == TAB_BOOKSHELF) {
                DouTicketItem item = new DouTicketItem();
                item.setBatchId(batchId1);
                // Price is truncated, not rounded, so 8.5 becomes "8".
                item.setPrice(String.valueOf((int) price1));
                item.setTicketCount(String.valueOf(ticketCount1));
                item.setType(SLOT_ONE);
                item.setUrl(url1);
                item.setUseState(_useState);
                item.setDotData(dotData);

                douTickets.add(item);
                shownTypes.put(position1, true);
            }

            if (position2 == TAB_SEARCHBOOK) {
                DouTicketItem item = new DouTicketItem();
                item.setBatchId(batchId2);
                item.setPrice(String.valueOf((int) price2));
                item.setTicketCount(String.valueOf(ticketCount2));
                item.setType(SLOT_TWO);
                item.setUrl(url2);
                item.setUseState(_useState);
                item.setDotData(dotData);

                douTickets.add(item);
                shownTypes.put(position2, true);
            }

            if (position3 == TAB_BOOKSTORE) {
                DouTicketItem item = new DouTicketItem();
                item.setBatchId(batchId3);
                item.setPrice(String.valueOf((int) price3));
                item.setTicketCount(String.valueOf(ticketCount3));
                item.setType(SLOT_THREE);
                item.setUrl(url3);
                item.setUseState(_useState);
                item.setDotData(dotData);

                douTickets.add(item);
                shownTypes.put(position3, true);
            }

            if (typePersonCenterTab == TAB_PERSONAL) {
                DouTicketItem item = new DouTicketItem();
                // The empty batch id is what later makes showDialog build the already-added type
                // "4" notice instead of a collect notice.
                item.setBatchId("");
                item.setPrice(String.valueOf((int) pricePersonCenterTab));
                item.setTicketCount(String.valueOf(ticketCountPersonCenterTab));
                item.setDotData(dotData);
                item.setType(TAB_PERSONAL);

                douTickets.add(item);
                shownTypes.put(typePersonCenterTab, true);
            }

            ticketReady = true;
        }

        return ticketReady;
    }

    /**
     * Does nothing while the dialog showing state is positive, during a rebuild, without a
     * context, or when nothing is pending.
     */
    public void showForTag(Context context, String from) {
    	if (DialogStateManager.getShowingState() > 0) {
    		return;
    	}
    	
    	if (!mReady) {
        	return;
        }
    	
    	if(context == null){
    		return;
    	}
    	
    	if (douTickets == null || douTickets.size() == 0 
    			|| shownTypes == null || shownTypes.size() == 0) {
    		return;
    	}

		int type = tagToType(from);
		showDialog(context, type);
    }

    /**
     * Unknown or empty tags map to TAB_NONE, which has no entry and does not fall back.
     */
    private int tagToType(String tag) {
		int type = TAB_NONE;
				
		if (!TextUtils.isEmpty(tag)) {
			if ("tag_bookshelf".equals(tag)) {
				type = TAB_BOOKSHELF;
			} else if ("tag_searchbook".equals(tag)) {
				type = TAB_SEARCHBOOK;
			} else if ("tag_bookstore".equals(tag)) {
				type = TAB_BOOKSTORE;
			} else if ("tag_personal".equals(tag)) {
				type = TAB_PERSONAL;
			}
		}
		
		return type;
    }
    
    /**
     * A tab with no pending entry falls back to the personal entry. Otherwise an entry with a
     * batch id becomes a type "3" collect notice, and one without becomes a type "4" notice, which
     * needs both price and count. Exceptions during the lookup are caught and printed.
     */
    private void showDialog(final Context context, final int type) {
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shownTypes.indexOfKey(type) < 0) {
	        		showFallbackDialog(context, type);
	        	} else {
	        		if (shownTypes.get(type)) {	
	        			try {
	        				final int index = indexOfType(type);
	        				
	        				if (douTickets.size() > index) {
		        				final DouTicketItem item = douTickets.get(index);
		        				
		        				if (item != null) {
									final String batchId = item.getBatchId();
									
									if (!TextUtils.isEmpty(batchId)) {
										NoticeBean bean = new NoticeBean();
										
										bean.setTitle(null);
										// The collect text takes count then price, while the type
										// 4 text takes price then count.
										bean.setContent(context.getString(R.string.dialog_dou_ticket_title_need_get, item.getTicketCount(), item.getPrice()));
										bean.setButtonText(context.getString(R.string.dialog_dou_ticket_need_get_button_tip));
										bean.setType("3");
										bean.setJumpUrl(item.getUrl());
										bean.setUseState(item.getUseState());
										bean.setDotData(item.getDotData());
										
										showNotice(context, bean, batchId, index, type);
									} else if (!TextUtils.isEmpty(item.getPrice()) 
											&& !TextUtils.isEmpty(item.getTicketCount())) {
										NoticeBean bean = new NoticeBean();

										bean.setTitle(context.getString(R.string.dialog_dou_ticket_title_no_need_get));
										bean.setContent(context.getString(R.string.dialog_dou_ticket_content_no_need_get, item.getPrice(), item.getTicketCount()));
										bean.setButtonText(context.getString(R.string.dialog_dou_ticket_no_need_get_button_tip));
										bean.setType("4");
										bean.setDotData(item.getDotData());
										 
										showNotice(context, bean, "", index, type);
										
										// Type 4 notices announce tickets already added, so unless
										// a type 3 group was seen the app is told just as on a
										// successful claim.
										if (fetchedType != SLOT_THREE) {
											EventBus.post(new EventMessage());
											AppSettings.setDouTicketAdded(true);
										}
									}
		        				}
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
			}
		});
    }
    
	/**
	 * Falls back only from a tab slot (type 0 or above) and only while entries remain, re-entering
	 * showDialog with TAB_PERSONAL; since that type is negative, the chain stops there.
	 */
	private void showFallbackDialog(Context context, int type) {
		if (context == null || douTickets == null || douTickets.size() == 0 
    			|| shownTypes == null || shownTypes.size() == 0 || type < 0) {
    		return;
    	}

		showDialog(context, TAB_PERSONAL);
	}
	
	/**
	 * Linear search for the first entry with the given type; -1 when none matches.
	 */
	private int indexOfType(int type) {
		int result = -1;
		final int len = douTickets.size();
		
		for (int i = 0; i < len; i++) {
			if (type == douTickets.get(i).getType() 
					|| (TAB_PERSONAL == type && TAB_PERSONAL == douTickets.get(i).getType())) {
				result = i;
				break;
			}
		}
		
		return result;
	}

    private void showNotice(final Context context, NoticeBean bean, final String batchId, final int index, final int type) {
        // Dialogs need a MainActivity host; any other context leaves the entry pending.
        if (context == null || bean == null || !(context instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) context;
        // In showing state 2 the personal entry is dropped without being shown, not kept for
        // later.
        if (DialogStateManager.getShowingState() == 2 && type == TAB_PERSONAL) {
            /*
             * 状态为2且类型为个人中心Tab时，不再显示Dialog
             */
            douTickets.remove(index);
            shownTypes.delete(type);
            return;
        }
        
        DouTicketDialog dialog = new DouTicketDialog(activity, bean);
        dialog.setBatchId(batchId);
        // A title marks the type 4 notice and selects its image; collect notices have no title,
        // use another image and ignore touches outside.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            dialog.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.dialog_beaninfo)).getBitmap());
        } else {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setImageBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.dialog_beaninfo_1)).getBitmap());
        }
		
        // A finishing activity gets no dialog, and the entry stays pending for a later showForTag.
        if (!activity.isFinishing()) {
			dialog.show();
			
            reportDotData(context, bean.getDotData());
            reportBids(batchId);
            
            // Removing by index and by key keeps douTickets and shownTypes in step, so the same
            // entry is not shown twice.
            douTickets.remove(index);
	        shownTypes.delete(type);
	        
	        // After a collect notice the personal entry is tried next; if it is no longer pending,
	        // showDialog finds no key and the chain ends.
	        if (!TextUtils.isEmpty(batchId)) {
	                showFallbackDialog(context, type);
	        }
		}
    }

    /**
     * Reports the shown batch id under vod_s; type 4 notices report an empty string.
     */
    private void reportBids(String batchId) {
        Map<String, String> bids = new HashMap<String, String>();
        bids.put("bids", batchId);

        StatisticsAgent.onEvent("MainActivity", "vod_s", bids);
    }

    /**
     * Sends the display event with a millisecond timestamp and the user id; k3 is added only when
     * the group supplied dotData.
     */
    private void reportDotData(Context context, String dotData) {
        LogUtils.debug(TAG, " Dou dotData = " + dotData);
        HashMap<String, String> param = new HashMap<String, String>();
        long now = System.currentTimeMillis();
        String ui = AccountUtils.getUserId();
        param.put("time", String.valueOf(now));
        param.put("ui", ui);
        if (!TextUtils.isEmpty(dotData)) {
            param.put("k3", dotData);
        }
        StatisticsAgent.onDotEvent("MainActivity", "bs_d_d", param);
    }

	/**
	 * Raw server group: type 1 groups are read through beanInfo and useState, other types through
	 * count and title; dotData is read for every type.
	 */
	public static class BeanGroup {
		public String batchId;

		public String title;

		public int count;

		public List<BeanItem> beanInfo;

		public int type;

		public String dotData = "";
		
        public int useState;
    }

    /**
     * One ticket of a type 1 group; position selects slot 1 to 3.
     */
    public static class BeanItem {
        public int ticketId;
        public int position;
        public float price;
        public String url;
    }
    
    public static class Marker {
    }
}
