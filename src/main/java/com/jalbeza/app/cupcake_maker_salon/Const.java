/*
 * Shared constants for a store of in-app items, held in an interface, so every field is implicitly
 * public static final and can be read from any class without an instance. The strings form
 * parallel groups named after the same items: product identifiers, price strings and unlocked
 * flags. These are followed by preference strings, a request code, a cache value and an array that
 * gathers the product identifiers.
 */
package com.jalbeza.app.cupcake_maker_salon;

public interface Const {
    /**
     * Each product identifier declared here also belongs in IAB_Items below, so a new item needs
     * an entry there to be part of that array.
     */
    String SKU_Premium = "buy_premium";
    String SKU_NoAds = "buy_no_ads";
    String SKU_Flours = "buy_flour";
    String SKU_Cookies = "buy_cookies";
    String SKU_Cups = "buy_shape";
    String SKU_Candies = "buy_candy";
    String SKU_Topping = "buy_topping";
    String SKU_Fruits = "buy_fruits";
    String SKU_Trays = "buy_plates";

    String SKU_Creams = "buy_creams";
    String SKU_Tablecloths = "buy_tablecloth";
    String SKU_Backgrounds = "buy_backgrounds";


    /**
     * Price strings pair with the identifiers above by item name, not by value. For example,
     * SKU_Trays is "buy_plates" while Price_SKU_Trays is "price_sku_trays".
     */
    String Price_SKU_Premium = "price_sku_premium";
    String Price_SKU_NoAds = "price_sku_no_ads";
    String Price_SKU_Flours = "price_sku_flours";
    String Price_SKU_Cookies = "price_sku_cookies";
    String Price_SKU_Cups = "price_sku_cups";
    String Price_SKU_Candies = "price_sku_candies";
    String Price_SKU_Topping = "price_sku_topping";
    String Price_SKU_Fruits = "price_sku_fruits";
    String Price_SKU_Trays = "price_sku_trays";

    String Price_SKU_Creams = "price_sku_creams";
    String Price_SKU_Tablecloths = "price_sku_tablecloths";
    String Price_SKU_Backgrounds = "price_sku_backgrounds";


    String PremiumKey = "cupcake-premium";
    String NoAdsKey = "cupcake-no-ads";
    String CandiesUnlocked = "candies_unlocked";
    String FruitsUnlocked = "fruits_unlocked";
    String FloursUnlocked = "flours_unlocked";
    String CookiesUnlocked = "cookies_unlocked";
    String CupsUnlocked = "cups_unlocked";
    String ToppingUnlocked = "topping_unlocked";
    String TraysUnlocked = "trays_unlocked";

    String CreamsUnlocked = "creams_unlocked";
    String TableclothsUnlocked = "tablecloths_unlocked";
    String BackgroundsUnlocked = "backgrounds_unlocked";

    String PrefsShowUpdate = "prefs_show_update";
    String PrefsUserName = "prefs-user-name";
    String PrefsUserUID = "prefs-user-uuid";

    // request code for the purchase flow
    int RC_REQUEST = 10221;
    // Cache Expire Time
    long CacheExpire = 0;
    String RC_INAPP_KEY = "cupcake_inapp_key";

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    String TAG = "Unity CupcakeMakerSalon";

    /**
     * All twelve product identifiers, in the same order as their declarations above.
     */
    String[] IAB_Items = { SKU_Premium, SKU_NoAds, SKU_Flours, SKU_Cookies, SKU_Cups, SKU_Candies, SKU_Topping, SKU_Fruits,
    SKU_Trays, SKU_Creams, SKU_Tablecloths, SKU_Backgrounds
    };

}
