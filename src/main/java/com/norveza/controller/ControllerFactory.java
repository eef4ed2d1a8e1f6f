/*
 * getInstance lazily makes one shared factory under a lock. The factory keeps no state, and each
 * call of createController or getController builds a new controller. The owner is cast to Context
 * first, so a non-null owner that is not a Context throws ClassCastException even for an unknown
 * number.
 */
package com.norveza.controller;

import android.content.Context;

/**
 * Makes the older screens' controllers by their number.
 */
public class ControllerFactory {
    private static ControllerFactory sInstance;

    /**
     * synchronized keeps two threads from each making their own instance on first use.
     */
    public static synchronized ControllerFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ControllerFactory();
        }
        return sInstance;
    }

    /** A new controller of the number for the screen (a Context), or null for an unknown number. */
    public BaseController createController(int id, Object owner) {
        Context context = (Context) owner;
        switch (id) {
            case 2:
                return new ShelfController(context);
            case 5:
                return new RankController(context);
            case 11:
                return new MoreRecommendController(context);
            case 12:
                return new SearchController(context);
            case 13:
                return new BookController(context);
            case 36:
                return new AdController(context);
            case 38:
                return new OfferWallItemController(context);
            case 41:
                // Here 41 makes a PaymentController; getController checks 41 before delegating and
                // returns a FavoritController instead.
                return new PaymentController(context);
            case 42:
                return new PhoneRegisterController(context);
            case 48:
                return new PurchaseHistoryController(context);
            case 50:
                return new RechargeController(context);
            case 60:
                return new FindPasswordController(context);
            case 70:
                return new AccountBindController(context);
            case 71:
                return new AccountController(context);
            case 72:
                return new LoginController(context);
            case 411:
                return new AccountModifyController(context);
            case 412:
                return new PasswordController(context);
            case 413:
                return new AccountRegisterController(context);
            // Any unlisted number, e.g. 3 or 40, gives null, so callers must check before use.
            default:
                return null;
        }
    }

    /** As createController, but 41 here is MyFavoritActivity's FavoritController. */
    public BaseController getController(int id, Object owner) {
        if (id == 41) {
            return new FavoritController((Context) owner);
        }
        return createController(id, owner);
    }
}
