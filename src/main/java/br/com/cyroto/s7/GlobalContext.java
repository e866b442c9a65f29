/*
 * Holds the app-wide Application object and a nested helper that stores the user's profile and
 * language through GenericStorageWrapper. onCreate publishes the instance through a static field
 * and then applies the language: a stored one if present, otherwise US. UserConfig reads and
 * writes through getInstance(), so its methods work only after onCreate has run. Setting a
 * language also pushes a matching Locale into the app's resource configuration, so later string
 * lookups follow it.
 */
package br.com.cyroto.s7;

import android.app.Application;
import android.content.res.Configuration;

import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.LanguageEnum;
import br.com.obvotia.flyingturtle.GenericStorageWrapper;

import java.util.Locale;

import net.danlew.android.joda.ResourceZoneInfoProvider;

@SuppressWarnings({"deprecation", "unused"})
public class GlobalContext extends Application {
	
	// Reads and writes the profile and language under two fixed keys; the storage wrapper is given
	// this class's name as its argument.
	public static class UserConfig {
		private static final String USER_PROFILE = "userProfile";
		private static final String USER_LANG = "userLanguage";
		
		private GenericStorageWrapper storage;

		public UserConfig() {
			super();
			this.storage = new GenericStorageWrapper(this.getClass().getName());
		}
		
		public void setUserProfile(Customer customer) {
			storage.putObject(GlobalContext.getInstance(), USER_PROFILE, customer, Customer.class);
		}
		
		public Customer getUserProfile() {
			return (Customer) storage.getObject(getInstance(), USER_PROFILE, Customer.class);
		}
		
		/**
		 * Saves the language first and then applies it. Each enum value becomes the country part
		 * of the Locale, so BR gives pt_BR, US gives en_US and ES gives es_ES. Any other value
		 * leaves conf.locale unset before updateConfiguration is called.
		 */
		public void setLanguage(LanguageEnum lang){
			storage.putObject(GlobalContext.getInstance(), USER_LANG, lang, LanguageEnum.class);

			Configuration conf = new Configuration();
			switch (lang) {
				case BR:
					conf.locale = new Locale("pt", lang.name());
					break;
				case US:
					conf.locale = new Locale("en", lang.name());
					break;
				case ES:
					conf.locale = new Locale("es", lang.name());
					break;
				default:
					break;
			}

			GlobalContext.getInstance().getResources().updateConfiguration(conf, GlobalContext.getInstance().getResources().getDisplayMetrics());
		}
		
		public LanguageEnum getLanguage() {
			return (LanguageEnum) storage.getObject(getInstance(), USER_LANG, LanguageEnum.class);
		}

	}
	
	private UserConfig config = new UserConfig();
	private static GlobalContext instance;
	
	public GlobalContext() {
		super();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before the getConfig() calls below, because UserConfig reaches storage
		// through getInstance().
		instance = this;
		
		// With no saved language, US is stored and applied. Otherwise the saved value is applied
		// again, so the resources match it on every launch.
		if (getConfig().getLanguage() == null) {
			getConfig().setLanguage(LanguageEnum.US);
		} else {
			getConfig().setLanguage(getConfig().getLanguage());
		}
		ResourceZoneInfoProvider.init(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static GlobalContext getInstance() {
		return instance;
	}
	
	public UserConfig getConfig() {
		return config;
	}

}
