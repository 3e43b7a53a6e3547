/*
 * Models one task and its stages as plain public fields, with enums that turn the raw strings and
 * numbers in those fields into typed values. Every reading of the task's action goes through
 * getParam(). It parses landingPage into a Param subclass chosen by Code.fromValue, falls back to
 * trackingURL only when landingPage is empty, and caches the result. getState, getProgress and
 * getShareScene build on that Param and on the stage list, where the first and last stages carry
 * the task-level state. update() merges a newer copy with the same offerId and clears the cached
 * param, labels and tag so the next read rebuilds them.
 */
package org.melrador.downloader.activity.insta_rewards.bean;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;

import org.melrador.downloader.activity.insta_rewards.share.ShareMng;

public class OWTask extends IRDataMng.GsonObject
{
	//----------------------------------------Task Enum----------------------------------------//
	
	public enum Tag
	{
		def(null),//default
		hot("hot"),
		newer("new");
		
		public String value;
		
		Tag(String value)
		{
			this.value = value;
		}
		
		/**
		 * Matching is case-insensitive and only against hot and newer; def is never returned
		 * because its value is null. A null result therefore means "not a tag", which getLabels
		 * and getTag rely on. Example: "HOT" gives hot, "sale" gives null.
		 */
		public static Tag fromValue(String value)
		{
			if (TextUtils.isEmpty(value)) return null;
			String v = value.toLowerCase();
			if (v.equals(hot.value)) { return hot; }
			if (v.equals(newer.value)) { return newer; }
			return null;
		}
	}
	
	public enum Theme
	{
		def("white"),//default
		purple("purple"),
		orange("orange"),
		green("green");
		
		public String value;
		
		Theme(String value)
		{
			this.value = value;
		}
		
		/**
		 * Unlike Tag.fromValue, the match is case-sensitive and falls back to def rather than
		 * null, so "Purple" gives def and getTheme never returns null.
		 */
		public static Theme fromValue(String value)
		{
			if (TextUtils.isEmpty(value)) return def;
			if (value.equals(purple.value)) return purple;
			if (value.equals(orange.value)) return orange;
			if (value.equals(green.value)) return green;
			return def;
		}
	}
	
	public enum Category
	{
		unknown(0),
		ow_inline(1),
		interactive(2),
		reward_video(3),
		qt_inline(4),
		ow_fyber(5),
		ow_iron(6),
		qt_polish(7);
		
		public int value;
		
		Category(int value)
		{
			this.value = value;
		}
		
		/**
		 * Numbers outside 1..7, including a field left at 0, map to unknown.
		 */
		public static Category fromValue(int value)
		{
			if (value == ow_inline.value) return ow_inline;
			if (value == interactive.value) return interactive;
			if (value == reward_video.value) return reward_video;
			if (value == qt_inline.value) return qt_inline;
			if (value == ow_fyber.value) return ow_fyber;
			if (value == ow_iron.value) return ow_iron;
			if (value == qt_polish.value) return qt_polish;
			return unknown;
		}
	}
	
	public enum Code
	{
		Unknown(""),
		
		/**
		 * fromValue never compares against these three strings. It picks these codes from the
		 * shape of the URL instead: an ".apk" path, a store link, or any valid URL.
		 */
		Browser("Browser"),
		GooglePlay("GooglePlay"),
		Download("Download"),
		
		WebView("webview://"),
		Profile("endcard://profile"),
		Installed("webview://installed"),
		Login("webview://login"),
		BindMobile("Insta_Rewards://bind_mobile"),
		Withdraw("endcard://withdraw"),
		RewardVideo("Insta_Rewards://reward_video"),
		Questionnair("Insta_Rewards://questionnair"),
		OfferWall("Insta_Rewards://offerwall"),
		AboutUS("webview://aboutus"),
		SignIn("webview://signin"),
		AdShow("webview://adshow"),
		Invite("webview://invite"),
		Interactive("webview://interactive");
		
		public String value;
		/**
		 * Filled lazily by getName(). Enum constants are shared, so once a name is cached every
		 * caller sees it.
		 */
		public String name;
		
		Code(String value)
		{
			this.value = value;
		}
		
		/**
		 * Compares against getName() of each constant, which also fills their cached names. A null
		 * argument throws NullPointerException from equals, and any unmatched name, including
		 * "Unknown", gives Unknown.
		 */
		public static Code fromName(String name)
		{
			if (name.equals(Profile.getName())) return Profile;
			if (name.equals(Installed.getName())) return Installed;
			if (name.equals(Login.getName())) return Login;
			if (name.equals(BindMobile.getName())) return BindMobile;
			if (name.equals(Withdraw.getName())) return Withdraw;
			if (name.equals(RewardVideo.getName())) return RewardVideo;
			if (name.equals(Questionnair.getName())) return Questionnair;
			if (name.equals(OfferWall.getName())) return OfferWall;
			if (name.equals(AboutUS.getName())) return AboutUS;
			if (name.equals(SignIn.getName())) return SignIn;
			if (name.equals(AdShow.getName())) return AdShow;
			if (name.equals(Invite.getName())) return Invite;
			if (name.equals(Interactive.getName())) return Interactive;
			if (name.equals(Download.getName())) return Download;
			if (name.equals(WebView.getName())) return WebView;
			if (name.equals(GooglePlay.getName())) return GooglePlay;
			if (name.equals(Download.getName())) return Download;
			if (name.equals(Browser.getName())) return Browser;
			return Unknown;
		}
		
		public static Code fromValue(String value)
		{
			if (TextUtils.isEmpty(value)) return Unknown;
			if (value.indexOf(Profile.value) == 0) return Profile;
			if (value.indexOf(Installed.value) == 0) return Installed;
			if (value.indexOf(Login.value) == 0) return Login;
			if (value.indexOf(BindMobile.value) == 0) return BindMobile;
			if (value.indexOf(Withdraw.value) == 0) return Withdraw;
			if (value.indexOf(RewardVideo.value) == 0) return RewardVideo;
			if (value.indexOf(Questionnair.value) == 0) return Questionnair;
			if (value.indexOf(OfferWall.value) == 0) return OfferWall;
			if (value.indexOf(AboutUS.value) == 0) return AboutUS;
			if (value.indexOf(SignIn.value) == 0) return SignIn;
			if (value.indexOf(AdShow.value) == 0) return AdShow;
			if (value.indexOf(Invite.value) == 0) return Invite;
			if (value.indexOf(Interactive.value) == 0) return Interactive;
			if (value.contains(".apk")) return Download;
			if (value.indexOf(WebView.value) == 0) return WebView;
			if (value.contains("https://play.google.com/") || value.indexOf("market://") == 0) return GooglePlay;
			if (value.toLowerCase().contains(".apk")) return Download;
			if (URLUtil.isValidUrl(value)) return Browser;
			return Unknown;
		}
		
		/**
		 * Resolves the name once and keeps it in the name field; later calls return the cached
		 * value without re-running the checks.
		 */
		public String getName()
		{
			if (!TextUtils.isEmpty(name)) return name;
			if (this == Unknown) { name = "Unknown"; } //default
			if (this == Profile) { name = "Profile"; }
			if (this == Installed) { name = "Installed"; }
			if (this == Login) { name = "Login"; }
			if (this == BindMobile) { name = "BindMobile"; }
			if (this == Withdraw) { name = "Withdraw"; }
			if (this == RewardVideo) { name = "RewardVideo"; }
			if (this == Questionnair) { name = "Questionnair"; }
			if (this == OfferWall) { name = "OfferWall"; }
			if (this == AboutUS) { name = "AboutUS"; }
			if (this == SignIn) { name = "SignIn"; }
			if (this == AdShow) { name = "AdShow"; }
			if (this == Invite) { name = "Invite"; }
			if (this == Interactive) { name = "Interactive"; }
			if (this == Download) { name = "Download"; }
			if (this == WebView) { name = "WebView"; }
			if (this == GooglePlay) { name = "GooglePlay"; }
			if (this == Download) { name = "Download"; }
			if (this == Browser) { name = "Browser"; }
			return name;
		}
	}
	
	//----------------------------------------Task Property----------------------------------------//
	
	public String offerId;
	public String appId;
	public String appName;
	public String bundleId;
	
	public String icon;
	
	/**
	 * Raw theme string read through getTheme(), where unknown or case-mismatched values become
	 * Theme.def.
	 */
	public String theme;
	public String title;
	public String brief;
	public String description;
	
	/**
	 * Raw number behind getCategory(); values outside the Category table read back as unknown.
	 */
	public int category;
	public String clickId;
	/**
	 * Action string of the form action;url, parsed by Param. It takes precedence over trackingURL
	 * in both getParam() and getUrl().
	 */
	public String landingPage;
	/**
	 * Boxed so an absent value stays null, which getPromotion() reads as 1.0.
	 */
	public Float promotion;
	public String trackingURL;
	public long completed;
	
	// second
	public long expired;
	
	/**
	 * Mixed list: entries recognised by Tag.fromValue feed getTag(), and all others become
	 * getLabels().
	 */
	public List<String> tags;
	
	/**
	 * Ordered stages. getState() reads the first and last entries, and setState() writes them.
	 */
	public List<OWStage> stages;
	
	public int videos;
	
	public List<String> slide;
	
	//----------------------------------------Task Dynamic Property Cache----------------------------------------//
	
	public Param param;
	
	/**
	 * Cache for getLabels(); null means not built yet, and update() resets it to null.
	 */
	public List<String> labels;
	
	/**
	 * Cache for getTag(); null means not resolved yet.
	 */
	public Tag tag;
	
	//----------------------------------------Task Method----------------------------------------//
	
	public boolean update(OWTask task)
	{
		// A task without an offerId is rejected. A task that already has an id accepts data only
		// for that same id, while an empty current id adopts the incoming one.
		if (task == null || TextUtils.isEmpty(task.offerId)) return false;
		if (!TextUtils.isEmpty(offerId) && !offerId.equals(task.offerId)) return false;
		
		// bundleId, promotion and slide are not copied, so they keep their current values. tags
		// and stages are assigned by reference, so both tasks share the same list objects
		// afterwards.
		offerId = task.offerId;
		appId = task.appId;
		appName = task.appName;
		icon = task.icon;
		theme = task.theme;
		title = task.title;
		brief = task.brief;
		description = task.description;
		category = task.category;
		clickId = task.clickId;
		landingPage = task.landingPage;
		trackingURL = task.trackingURL;
		completed = task.completed;
		expired = task.expired;
		tags = task.tags;
		stages = task.stages;
		videos = task.videos;
		// Clearing the derived caches makes the next getParam(), getLabels() and getTag() rebuild
		// from the new landingPage, trackingURL and tags.
		param = null;
		labels = null;
		tag = null;
		return true;
	}
	
	/**
	 * Reward-video tasks take their state from the shared RewardVideoState and keep get when it
	 * returns null. Other tasks return get while the first stage is still get, and otherwise the
	 * last stage's state; with no stages the result is get. Example: stages going, done gives
	 * done; stages get, completed gives get.
	 */
	public OWStage.State getState()
	{
		OWStage.State state = OWStage.State.get;
		Param param = getParam();
		
		if (param.code == Code.RewardVideo)
		{
			OWStage.State rvState = RewardVideoState.INSTANCE().getState();
			if (rvState != null) state = rvState;
		}
		else if (stages != null && stages.size() > 0)
		{
			OWStage first = stages.get(0);
			if (first.getState() == state) return state;
			state = stages.get(stages.size() - 1).getState();
		}
		return state;
	}
	
	public void setState(OWStage.State state)
	{
		// State only moves forward: a state whose level is not above the current one is ignored,
		// such as done over complete. This requires a non-empty stages list. It writes the first
		// and last stages, the two that getState() reads for non-reward-video tasks.
		if (getState().level >= state.level) return;
		stages.get(0).state = state.value;
		stages.get(stages.size() - 1).state = state.value;
	}
	
	public Category getCategory()
	{
		return Category.fromValue(category);
	}
	
	public float getPromotion()
	{
		return promotion == null ? 1.0f : promotion;
	}
	
	/**
	 * Sums the float cash of all stages and truncates only at the end, so 0.6 + 0.6 gives 1 rather
	 * than 0. No stages gives 0.
	 */
	public int getCashs()
	{
		float cashs = 0;
		if (stages != null && stages.size() > 0)
		{
			for (OWStage stage : stages)
			{
				cashs += stage.cash;
			}
		}
		return (int) cashs;
	}
	
	/**
	 * Integer sum of stage coins; null or empty stages gives 0.
	 */
	public int getCoins()
	{
		int coins = 0;
		if (stages != null && stages.size() > 0)
		{
			for (OWStage stage : stages)
			{
				coins += stage.coin;
			}
		}
		return coins;
	}
	
	/**
	 * Built once from tags, keeping every entry that is not a hot or new tag, in its original
	 * order. When tags is null an empty list is cached. The cache lasts until update().
	 */
	public List<String> getLabels()
	{
		if (labels != null) return labels;
		labels = new ArrayList<>();
		if (tags == null) return labels;
		
		for (String tag : tags)
		{
			if (Tag.fromValue(tag) == null)
			{
				labels.add(tag);
			}
		}
		return labels;
	}
	
	/**
	 * The first tag recognised by Tag.fromValue wins; for example ["sale", "New", "hot"] gives
	 * newer. With no match it stays def, which is cached as well, so the scan runs once.
	 */
	public Tag getTag()
	{
		if (tag == null)
		{
			tag = Tag.def;
			if (tags == null || tags.size() <= 0) return tag;
			for (String tag : tags)
			{
				if (Tag.fromValue(tag) != null)
				{
					// this. is needed because the loop variable tag shadows the field.
					this.tag = Tag.fromValue(tag);
					break;
				}
			}
		}
		return tag;
	}
	
	public Theme getTheme()
	{
		return Theme.fromValue(theme);
	}
	
	public int getStageSize()
	{
		return stages == null ? 0 : stages.size();
	}
	
	public OWStage getStage(int index)
	{
		if (index < 0 || stages == null || stages.size() <= index) return null;
		return stages.get(index);
	}
	
	public OWStage.State getStageState(int index)
	{
		if (index < 0 || stages == null || stages.size() <= index) return OWStage.State.get;
		return stages.get(index).getState();
	}
	
	public OWStage getLastStage()
	{
		if (stages != null && stages.size() > 0)
		{
			return stages.get(stages.size() - 1);
		}
		return null;
	}
	
	public String getTitle()
	{
		return TextUtils.isEmpty(title) ? appName : title;
	}
	
	public String getUrl()
	{
		return !TextUtils.isEmpty(landingPage) ? landingPage : trackingURL;
	}
	
	/**
	 * expired is an absolute time in epoch seconds, and the result is the time remaining. It is
	 * clamped to 0 once passed, and is also 0 when seven days (604800 s) or more remain. So 0
	 * covers unset, expired and far-off deadlines alike. Example: expired 3600 s ahead gives 3600.
	 */
	public long getExpiredSeconds()
	{
		if (expired == 0) return 0;
		long seconds = expired - System.currentTimeMillis() / 1000;
		seconds = Math.max(seconds, 0);
		if (seconds < 86400 * 7) return seconds;
		return 0;
	}
	
	public Param getParam()
	{
		if (param != null) return param;
		
		// Code.fromValue never returns null, so code is null only when landingPage is empty; only
		// then is trackingURL parsed instead.
		Param p = Param.getParam(landingPage);
		if (p.code == null)
		{
			p = Param.getParam(trackingURL);
		}
		// Cached until update() merges new data, which also clears labels and tag.
		param = p;
		return p;
	}
	
	/**
	 * Fixed mapping of state to percent; get gives 0.
	 */
	public int getProgress()
	{
		OWStage.State state = getState();
		if (state == OWStage.State.complete) return 100;
		if (state == OWStage.State.done) return 60;
		if (state == OWStage.State.going) return 30;
		return 0;
	}
	
	/**
	 * Sign-in actions are checked first and use the action's type value: 1 gives sign_daily and 2
	 * gives sign_continuous. Any other type falls through to def without looking at the category.
	 * All other actions are mapped by category.
	 */
	public ShareMng.Scene getShareScene()
	{
		Param param = getParam();
		if (param.code == Code.SignIn)
		{
			if (param.typeVal == PrmSignIn.Type.daily.value)
			{
				return ShareMng.Scene.sign_daily;
			}
			if (param.typeVal == PrmSignIn.Type.continuous.value)
			{
				return ShareMng.Scene.sign_continuous;
			}
		}
		else if (getCategory() == Category.ow_inline)
		{
			return ShareMng.Scene.offerwall;
		}
		else if (getCategory() == Category.interactive
				  || getCategory() == Category.reward_video)
		{
			return ShareMng.Scene.newer_task;
		}
		
		return ShareMng.Scene.def;
	}
	
	//----------------------------------------Custom Class----------------------------------------//
	
	public static class Param
	{
		/**
		 * Text after the first ';', or null when there is none.
		 */
		public String url;
		/**
		 * Text before the first ';'; it selects the Code and carries the type query parameter.
		 */
		public String action;
		public String land;
		/**
		 * Stays 0 when the action has no type parameter.
		 */
		public int typeVal;
		/**
		 * Null only when land is empty.
		 */
		public Code code;
		
		/**
		 * Parsing happens in the constructor, so subclass constructors find url, action, code and
		 * typeVal already set before they map their own type.
		 */
		public Param(String land)
		{
			this.land = land;
			anlyLand(land);
		}
		
		private void anlyLand(String land)
		{
			if (TextUtils.isEmpty(land)) return;
			String[] splits = land.split(";");
			if (splits == null) return;
			
			action = splits[0];
			code = Code.fromValue(action);
			if (splits.length >= 2)
			{
				url = splits[1];
			}
			// the action may carry a numeric "type" query parameter
			String typeVal = Uri.parse(action).getQueryParameter("type");
			if (!TextUtils.isEmpty(typeVal))
			{
				// Integer.parseInt throws NumberFormatException for a non-numeric type, and the
				// exception propagates out of the constructor and getParam().
				this.typeVal = Integer.parseInt(typeVal);
			}
		}
		
		/**
		 * land is parsed twice: once to learn the code, then again by the matching subclass
		 * constructor. Unknown and a null code keep the base Param.
		 */
		public static Param getParam(String land)
		{
			Param param = new Param(land);
			
			if (param.code == Code.Browser) param = new PrmBrowser(land);
			else if (param.code == Code.GooglePlay) param = new PrmGooglePlay(land);
			else if (param.code == Code.Download) param = new PrmDownload(land);
			else if (param.code == Code.WebView) param = new PrmWebView(land);
			
			else if (param.code == Code.Profile) param = new PrmProfile(land);
			else if (param.code == Code.Installed) param = new PrmInstalled(land);
			else if (param.code == Code.Login) param = new PrmLogin(land);
			else if (param.code == Code.BindMobile) param = new PrmBindMobile(land);
			else if (param.code == Code.Withdraw) param = new PrmWithdraw(land);
			else if (param.code == Code.RewardVideo) param = new PrmRewardVideo(land);
			else if (param.code == Code.Questionnair) param = new PrmQuestionnair(land);
			else if (param.code == Code.OfferWall) param = new PrmOfferwall(land);
			else if (param.code == Code.AboutUS) param = new PrmAboutUS(land);
			else if (param.code == Code.SignIn) param = new PrmSignIn(land);
			else if (param.code == Code.AdShow) param = new PrmAdShow(land);
			else if (param.code == Code.Invite) param = new PrmInvite(land);
			else if (param.code == Code.Interactive) param = new PrmInteractive(land);
			
			return param;
		}
	}
	
	public static class PrmBrowser extends Param
	{
		public PrmBrowser(String land)
		{
			super(land);
		}
	}
	
	public static class PrmGooglePlay extends Param
	{
		public PrmGooglePlay(String land)
		{
			super(land);
		}
	}
	
	public static class PrmDownload extends Param
	{
		public PrmDownload(String land)
		{
			super(land);
		}
	}
	
	public static class PrmWebView extends Param
	{
		public PrmWebView(String land)
		{
			super(land);
		}
	}
	
	public static class PrmProfile extends Param
	{
		public PrmProfile(String land)
		{
			super(land);
		}
	}
	
	public static class PrmInstalled extends Param
	{
		public enum Type
		{
			unknown(0),
			i1(1),
			i5(2);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * typeVal 1 and 2 map to these constants; any other value, including a missing type,
			 * gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == 1) return i1;
				if (value == 2) return i5;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmInstalled(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmLogin extends Param
	{
		public enum Type
		{
			unknown(0),
			suc3(1),
			suc7(2),
			acc15(3),
			acc30(4);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * typeVal 1 to 4 map to the constants in declaration order; anything else gives
			 * unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == suc3.value) return suc3;
				if (value == suc7.value) return suc7;
				if (value == acc15.value) return acc15;
				if (value == acc30.value) return acc30;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmLogin(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmBindMobile extends Param
	{
		public PrmBindMobile(String land)
		{
			super(land);
		}
	}
	
	public static class PrmWithdraw extends Param
	{
		public enum Type
		{
			unknown(0),
			first(1);//first withdraw
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * Only typeVal 1 is recognised; every other value gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == first.value) return first;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmWithdraw(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmRewardVideo extends Param
	{
		public enum Type
		{
			unknown(0),
			om(1);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * Only typeVal 1 is recognised; every other value gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == om.value) return om;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmRewardVideo(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmQuestionnair extends Param
	{
		public enum Type
		{
			unknown(0),
			Insta_Rewards(1),
			pollfish(2);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * typeVal 1 and 2 are recognised; anything else, including 0 from a missing type,
			 * gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == Insta_Rewards.value) return Insta_Rewards;
				if (value == pollfish.value) return pollfish;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmQuestionnair(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmOfferwall extends Param
	{
		public enum Type
		{
			unknown(0),
			adt(1),
			ironsource(2);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * typeVal 1 and 2 are recognised; anything else gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == adt.value) return adt;
				if (value == ironsource.value) return ironsource;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmOfferwall(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmAboutUS extends Param
	{
		public PrmAboutUS(String land)
		{
			super(land);
		}
	}
	
	public static class PrmSignIn extends Param
	{
		public enum Type
		{
			unknown(0),
			daily(1),
			continuous(2);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * getShareScene compares typeVal against daily.value and continuous.value directly, so
			 * these numbers also decide the share scene.
			 */
			public static Type fromValue(int value)
			{
				if (value == daily.value) return daily;
				if (value == continuous.value) return continuous;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmSignIn(String land)
		{
			super(land);
			
			type = Type.fromValue(typeVal);
		}
	}
	
	public static class PrmAdShow extends Param
	{
		public PrmAdShow(String land)
		{
			super(land);
		}
	}
	
	public static class PrmInvite extends Param
	{
		public PrmInvite(String land)
		{
			super(land);
		}
	}
	
	public static class PrmInteractive extends Param
	{
		public enum Type
		{
			unknown(0),
			lucky_draw(1),
			h5_game(2);
			
			public int value;
			
			Type(int value)
			{
				this.value = value;
			}
			
			/**
			 * typeVal 1 and 2 are recognised; anything else gives unknown.
			 */
			public static Type fromValue(int value)
			{
				if (value == lucky_draw.value) return lucky_draw;
				if (value == h5_game.value) return h5_game;
				return unknown;
			}
		}
		
		public Type type;
		
		public PrmInteractive(String land)
		{
			super(land);
			type = Type.fromValue(typeVal);
		}
	}
	
	/**
	 * One step of a task. Its state is kept as the raw string and only interpreted through
	 * getState().
	 */
	public static class OWStage extends IRDataMng.GsonObject
	{
		//----------------Protocol Object----------------//
		
		public enum State
		{
			get("", 0),
			going("going", 1),
			done("done", 2),
			complete("completed", 3);
			
			/**
			 * value is the stored string and level orders states for setState(), from get at 0 to
			 * complete at 3.
			 */
			public String value;
			public int level;
			
			State(String value, int level)
			{
				this.value = value;
				this.level = level;
			}
			
			/**
			 * Matching is exact, and complete is read from "completed", so "Completed", the empty
			 * string and null all give get. Each match also sets that constant's level to its
			 * declared number.
			 */
			public static State fromValue(String value)
			{
				if (value == null) return get;
				if (value.equals(going.value))
				{
					going.level = 1;
					return going;
				}
				if (value.equals(done.value))
				{
					done.level = 2;
					return done;
				}
				if (value.equals(complete.value))
				{
					complete.level = 3;
					return complete;
				}
				return get;
			}
		}
		
		public String stageId;
		public String brief;
		public String sign;
		public float cash;
		public int coin;
		public int issue;
		/**
		 * Raw state string; null or any unrecognised text reads as get.
		 */
		public String state;
		
		//----------------Protocol Method----------------//
		
		public static OWStage generateStage(
				  String stageId,
				  String brief,
				  String sign,
				  float cash,
				  int coin,
				  int issue,
				  State state)
		{
			// A null state leaves the field null, which getState() reads as get.
			OWStage stage = new OWStage();
			stage.stageId = stageId;
			stage.brief = brief;
			stage.sign = sign;
			stage.cash = cash;
			stage.coin = coin;
			stage.issue = issue;
			stage.state = state == null ? null : state.value;
			return stage;
		}
		
		public boolean update(OWStage stage)
		{
			// Uses the same id rules as OWTask.update: an empty incoming id is rejected, and a
			// different existing id is rejected.
			if (stage == null
					  || TextUtils.isEmpty(stage.stageId)) return false;
			if (!TextUtils.isEmpty(stageId) && !stageId.equals(stage.stageId)) return false;
			
			// state is kept as it is
			stageId = stage.stageId;
			brief = stage.brief;
			sign = stage.sign;
			cash = stage.cash;
			coin = stage.coin;
			issue = stage.issue;
			return true;
		}
		
		public State getState()
		{
			// Parsed on every call; nothing is cached at stage level.
			return State.fromValue(state);
		}
	}
}
