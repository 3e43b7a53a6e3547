package app.strings;

import org.melrador.downloader.activity.insta_rewards.bean.IRDataMng;

/**
 * The app's texts by key. The translation table is not part of the app, so each text is its key,
 * which is the English text.
 */
public class StringRes {
    public static String translate(String key) {
        return key;
    }

    // the symbol of the user's currency (IRDataMng), "" before the user info has come
    public static String getCurrencySymbol() {
        IRDataMng.UserInfo.Currency currency = IRDataMng.INSTANCE().getCurrency();
        return currency == null || currency.currencySymbol == null ? "" : currency.currencySymbol;
    }
}
