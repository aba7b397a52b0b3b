package com.nordaren.core.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.LogUtil;

import java.util.Locale;

public class AccountNameCodec {
   private static String cachedModel = "";

   public static String encode(String name) {
      // PELRELIO, IPC360 and their compat types are only lowercased and trimmed. Other types get "#"
      // + identifierString + "#" in front of the lowercased, trimmed name. A name that already has
      // that prefix, or an empty identifierString, leaves the name untouched. With
      // identifierString "ab", " Bob" becomes "#ab#bob". name must be non-null.
      return SdkIdentifierConfig.identifierCode != XmAppType.PELRELIO.value && SdkIdentifierConfig.identifierCode != XmAppType.PELRELIO_COMPAT.value && SdkIdentifierConfig.identifierCode != XmAppType.IPC360.value && SdkIdentifierConfig.identifierCode != XmAppType.IPC360_COMPAT.value?(name.startsWith("#" + SdkIdentifierConfig.identifierString + "#")?name:(TextUtils.isEmpty(SdkIdentifierConfig.identifierString)?name:"#" + SdkIdentifierConfig.identifierString + "#" + name.toLowerCase().trim())):name.toLowerCase().trim();
   }

   /**
    * Strips exactly the prefix encode adds. Null, empty or unprefixed names come back as given.
    */
   public static String decode(String name) {
      String result = name;
      if(!TextUtils.isEmpty(name)) {
         if(TextUtils.isEmpty(SdkIdentifierConfig.identifierString)) {
            return name;
         }

         result = name;
         if(name.startsWith("#" + SdkIdentifierConfig.identifierString + "#")) {
            result = name.substring(("#" + SdkIdentifierConfig.identifierString + "#").length(), name.length());
         }
      }

      return result;
   }

   public static int getLocaleLang(Context context) {
      Locale locale = context.getResources().getConfiguration().locale;
      String language = locale.getLanguage().toLowerCase();
      // Only the Taiwan locale maps to "zh-Hant"; other zh locales stay "zh".
      if("zh".equals(language.toLowerCase()) && "tw".equals(locale.getCountry().toLowerCase())) {
         language = "zh-Hant";
      }

      int languageCode = XmSysDataDef.getLanguageCode(language);
      LogUtil.Logger2.d("AppTypeUtil", "gennerateNativeLang:" + languageCode);
      return languageCode;
   }

   public static boolean isForceSoftDecode() {
      // Empty means not loaded yet. The native list is fetched once, with a built-in list used
      // when it comes back empty. The match is a case-insensitive substring test on the whole list
      // text.
      if(cachedModel.equals("")) {
         cachedModel = XmSystemImpl.getInstance().XmGetSolftDecoderModels();
         if(cachedModel.equals("")) {
            cachedModel = "\"thl T9 Pro\",\"oppo r9\",\"redmi note 4x\",\"LM-X420ZM\"";
         }
      }

      return cachedModel.toLowerCase().contains(Build.MODEL.toLowerCase());
   }
}
