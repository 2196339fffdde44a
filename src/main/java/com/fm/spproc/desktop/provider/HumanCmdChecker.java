/*
 * Runs manual checks of the player process that a person watches or listens to. Most public
 * methods first call ThreadType.checkNoVisualThread(). Each then either prepares the local test
 * clip directly on the VlcVideoPlayer singleton or builds InterProcessCmdFtResults through the
 * factory and pushes batches into CmdExecQueueProvider, sleeping between steps so each effect can
 * be seen. URL_TO_PLAY is resolved once when the class loads and every prepare built from
 * createPrepareParamsForUrl(URL_TO_PLAY) shares it. A few methods check results in code (JSON
 * round trips, sound option changes, volume after a fade cancel) and throw on a mismatch.
 * createCmdsToTest must hold one command per InterProcessCommandType, so adding an enum constant
 * requires adding a builder call there.
 */
package com.fm.spproc.desktop.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.PlayCmdParam;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.PlayerTrack;
import com.fm.core.PlaylistBaseTrack;
import com.fm.core.PrepareParams;
import com.fm.core.SoundOptions;
import com.fm.core.TotalMainQTrack;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.core.enums.LibVlcState;
import com.fm.core.enums.StreamType;
import com.fm.core.interfaces.ICustomPlayer;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.CompareUtils;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.HttpUtils;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.providers.SoundCacheProvider;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.start.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HumanCmdChecker {
	/**
	 * Logger tag, used only when determineUrlToPlayAsSafe catches a Throwable.
	 */
	private static final String TAG = HumanCmdChecker.class.getName();

	/**
	 * Set during class initialization, before any method here runs; it stays empty if none of the
	 * candidate files exists.
	 */
	private static final String URL_TO_PLAY = determineUrlToPlayAsSafe();

	/**
	 * Only runs the default start sequence and prints a marker, so it leaves the track playing for
	 * whatever check follows.
	 */
	public void checkFirstLoad() throws Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();

		System.out.println("checkFirstLoad: END");
	}

	/**
	 * Builds the start state that several later checks reuse: a prepared and paused clip, the
	 * video view shown, playback started and the volume set. Prepare and play are direct calls on
	 * the player, while the show and volume steps are queued commands, so the queued ones may land
	 * after playPlayer returns.
	 */
	protected void startDefaultTrackToPlay() throws  Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.65f;
			// Prepares at 0.65 volume; the queued volume command further down later replaces this
			// with 0.7.
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		{
			InterProcessCmdFtResults showVideoPlayerCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE);
			// Each addEvent call takes a list, so a single command is wrapped with Arrays.asList.
			getCmdExecQueueProvider().addEvent(Arrays.asList(showVideoPlayerCmd));
		}

		{
			PlayCmdParam param = new PlayCmdParam();
			// A zero delay asks for playback without waiting; this is a direct call, not a queued
			// play command.
			param.setDelayBeforePlayMs(0);
			getVlcVideoPlayer().playPlayer(param);
		}

		{
			InterProcessCmdFtResults setSoundCmd = getInterProcessCmdFtResultsFactory().createSetSoundVolumeCommand(0.7f);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setSoundCmd));
		}

		// The one second pause gives the queued show and volume commands time to run before a
		// caller sends its own commands.
		getThreadUtils().safeSleep(1000);

		System.out.println("startDefaultTrackToPlay: END");
	}
	/**
	 * Prepares at volume 0 so the fade is audible from silence, then sends play and fade-in as one
	 * batch. The fade is scheduled by wall clock: with now = T it runs from T+1000 to T+4000 ms.
	 * The second round reuses the same playCmd and the same absoluteTimeToStart, which by then
	 * lies about 4 s in the past, and starts the fade from 0.4 instead of 0.
	 */
	public void playFtFadeIn() throws Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		// Built once and queued twice, in both batches below.
		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);

		long absoluteTimeToStart = System.currentTimeMillis() + 1000;
		long fadeInDurationMs = 3000;
		float startVolumeFrom0to1 = 0;

		{
			InterProcessCmdFtResults fadeIn = getInterProcessCmdFtResultsFactory().createFadeInCommand(getAppLogger(), absoluteTimeToStart, fadeInDurationMs, startVolumeFrom0to1);
			// Play and fade-in share one list so they are queued together in that order.
			getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd, fadeIn));
		}

		// Waits 3000 + 2000 = 5000 ms, so the first scheduled fade has finished before the second
		// is queued.
		getThreadUtils().safeSleep(fadeInDurationMs + 2000);
		{
			startVolumeFrom0to1 = .4f;
			InterProcessCmdFtResults fadeIn = getInterProcessCmdFtResultsFactory().createFadeInCommand(getAppLogger(), absoluteTimeToStart, fadeInDurationMs, startVolumeFrom0to1);
			getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd, fadeIn));
		}


		getThreadUtils().safeSleep(fadeInDurationMs + 2000);

		System.out.println("playFtFadeIn: END");
	}

	/**
	 * Prepares at full volume and queues play plus a fade-out that starts 2000 ms from now, lasts
	 * 3000 ms and ends at 0.25. It returns without waiting, so the caller must sleep long enough
	 * for the fade to be heard.
	 */
	protected void playFtFadeOutCoreFtStop(float startVolumeFrom0to1) throws Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 1;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);

		long absoluteTimeToStart = System.currentTimeMillis() + 2000;
		long fadeOutDurationMs = 3000;
		// The fade ends at a quarter of full volume, not at silence.
		float stopVolumeFrom0to1 = 0.25f;

		InterProcessCmdFtResults fadeOut = getInterProcessCmdFtResultsFactory().createFadeOutCommand(getAppLogger(), absoluteTimeToStart, fadeOutDurationMs, stopVolumeFrom0to1);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd, fadeOut));

	}

	/**
	 * Starts the fade-out from full volume and waits for it to end.
	 */
	public void playFtFadeOut() throws Throwable{
		ThreadType.checkNoVisualThread();
		float startVolumeFrom0to1 = 1;
		playFtFadeOutCoreFtStop(startVolumeFrom0to1);

		// 5000 ms is the 2000 ms start offset plus the 3000 ms fade, so the END message prints
		// about when the fade finishes.
		getThreadUtils().safeSleep(5000);

		System.out.println("playFtFadeOut: END");
	}

	/**
	 * Prepares at 0.8, queues play, and after 2.5 s queues PAUSE. It returns right after queueing,
	 * without waiting for the pause to take effect.
	 */
	public void playFtPause() throws Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));

		getThreadUtils().safeSleep(2500);
		{
			InterProcessCmdFtResults pauseCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.PAUSE);
			getCmdExecQueueProvider().addEvent(Arrays.asList(pauseCmd));
		}


	}

	/**
	 * Same sequence as playFtPause, but ends with a queued STOP instead of PAUSE.
	 */
	public void playFtStop() throws Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));

		getThreadUtils().safeSleep(2500);
		{
			InterProcessCmdFtResults stopCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.STOP);
			getCmdExecQueueProvider().addEvent(Arrays.asList(stopCmd));
		}


	}

	/**
	 * Plays at 0.8, then queues volume 0.4 and 0.9, 2.5 s apart. The last change is queued just
	 * before returning.
	 */
	public void playFtSetSoundVolume() throws Throwable{
		ThreadType.checkNoVisualThread();
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));

		getThreadUtils().safeSleep(2500);
		{
			InterProcessCmdFtResults setSoundVolumeCmd = getInterProcessCmdFtResultsFactory().createSetSoundVolumeCommand(0.4f);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setSoundVolumeCmd));
		}

		getThreadUtils().safeSleep(2500);
		{
			InterProcessCmdFtResults setSoundVolumeCmd = getInterProcessCmdFtResultsFactory().createSetSoundVolumeCommand(0.9f);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setSoundVolumeCmd));
		}

	}

	/**
	 * Plays for 2.5 s, seeks to 20000 ms, then after another 2.5 s seeks back to 0. The local
	 * variable is reused for both seek commands.
	 */
	public void playFtSeekMs() throws Throwable{
		ThreadType.checkNoVisualThread();

		InterProcessCmdFtResults seekMsCommand = null;
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));

		getThreadUtils().safeSleep(2500);
		{
			seekMsCommand = getInterProcessCmdFtResultsFactory().createSeekMsCommand(20000);
			getCmdExecQueueProvider().addEvent(Arrays.asList(seekMsCommand));
		}

		getThreadUtils().safeSleep(2500);
		{
			seekMsCommand = getInterProcessCmdFtResultsFactory().createSeekMsCommand(0);
			getCmdExecQueueProvider().addEvent(Arrays.asList(seekMsCommand));
		}


	}

	/**
	 * Plays, mutes after 2.5 s, then unmutes 2.5 s later. Both mute states go out as separate
	 * queued commands.
	 */
	public void playFtSetMute() throws Throwable{
		ThreadType.checkNoVisualThread();

		InterProcessCmdFtResults setMuteCommand = null;
		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
		getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));

		getThreadUtils().safeSleep(2500);
		{
			setMuteCommand = getInterProcessCmdFtResultsFactory().createSetMuteCommand(true);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setMuteCommand));
		}

		getThreadUtils().safeSleep(2500);
		{
			setMuteCommand = getInterProcessCmdFtResultsFactory().createSetMuteCommand(false);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setMuteCommand));
		}


	}

	/**
	 * Starts playback, then after 2.5 s queues LETS_DIE; nothing is sent after it.
	 */
	public void playFtLetsDie() throws Throwable{
		ThreadType.checkNoVisualThread();

		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0.8f;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		{
			InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
			getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd));
		}

		getThreadUtils().safeSleep(2500);
		{
			InterProcessCmdFtResults letsDieCommand = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.LETS_DIE);
			getCmdExecQueueProvider().addEvent(Arrays.asList(letsDieCommand));
		}


	}

	/**
	 * Snapshots the current sound cache options as a debug string, queues the test options, waits
	 * 1500 ms and reads them again. Equal debug strings count as failure, so the check also throws
	 * when the options already held the values from createTestSoundOptions before the call, for
	 * example on a second run in the same process.
	 */
	public void playFtSetSoundCacheProviderOpts() throws Throwable{
		ThreadType.checkNoVisualThread();

		SoundOptions soundOptionsOld = getSoundCacheProvider().getCurrSoundOptionsAsSafe();
		String soundOptionsOldAsStr = SoundOptions.getDebugInfo(soundOptionsOld, getAppLogger());

		SoundOptions soundOptions = createTestSoundOptions();
		{
			InterProcessCmdFtResults setSoundCacheProviderOptsCommand = getInterProcessCmdFtResultsFactory().createSetSoundCacheProviderOptsCommand(soundOptions);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setSoundCacheProviderOptsCommand));
		}

		getThreadUtils().safeSleep(1500);
		{
			SoundOptions soundOptionsNew = getSoundCacheProvider().getCurrSoundOptionsAsSafe();
			String soundOptionsNewAsStr = SoundOptions.getDebugInfo(soundOptionsNew, getAppLogger());
			// The comparison is on getDebugInfo text, not on the SoundOptions objects, so only
			// fields that appear in that text affect the result.
			boolean equals = soundOptionsNewAsStr.equals(soundOptionsOldAsStr);

			System.out.println(" soundOptionsOldAsStr = " + soundOptionsOldAsStr + "\n" +
					" soundOptionsNewAsStr = " + soundOptionsNewAsStr + "\n" +
					" equals = " + equals);

			if (equals){
				throw new Exception("Das ahtung!! Old and new params is equals. Its wrong!!");
			}
		}

		System.out.println("sound cache options was applied succesfully!");
	}

	/**
	 * Repeats the playFtSetSoundCacheProviderOpts check, but sends the command built by
	 * createSetSoundCacheProviderOptsWoApplyCommand. It applies the same rule: the options must
	 * differ after 1500 ms or it throws.
	 */
	public void playFtSetSoundCacheProviderOptsWoApply() throws Throwable{
		ThreadType.checkNoVisualThread();

		SoundOptions soundOptionsOld = getSoundCacheProvider().getCurrSoundOptionsAsSafe();
		String soundOptionsOldAsStr = SoundOptions.getDebugInfo(soundOptionsOld, getAppLogger());

		SoundOptions soundOptions = createTestSoundOptions();
		{
			InterProcessCmdFtResults setSoundCacheProviderOptsCommand = getInterProcessCmdFtResultsFactory().createSetSoundCacheProviderOptsWoApplyCommand(soundOptions);
			getCmdExecQueueProvider().addEvent(Arrays.asList(setSoundCacheProviderOptsCommand));
		}

		getThreadUtils().safeSleep(1500);
		{
			SoundOptions soundOptionsNew = getSoundCacheProvider().getCurrSoundOptionsAsSafe();
			String soundOptionsNewAsStr = SoundOptions.getDebugInfo(soundOptionsNew, getAppLogger());
			boolean equals = soundOptionsNewAsStr.equals(soundOptionsOldAsStr);

			System.out.println(" soundOptionsOldAsStr = " + soundOptionsOldAsStr + "\n" +
					" soundOptionsNewAsStr = " + soundOptionsNewAsStr + "\n" +
					" equals = " + equals);

			if (equals){
				throw new Exception("Das ahtung!! Old and new params is equals. Its wrong!!");
			}
		}

		System.out.println("sound cache options was applied succesfully!");
	}

	/**
	 * Prepares at volume 0 and queues play plus a 5000 ms fade-in that starts immediately. After
	 * 3000 ms it queues CANCEL_FADE_ANIMATORS and 1500 ms later reads the player volume. The check
	 * only requires the 0..100 volume to be below 100 at about 4.5 s after the start; any value
	 * under 100 passes.
	 */
	public void playFtCancelFades() throws Throwable {
		ThreadType.checkNoVisualThread();

		{
			PrepareParams prepareParams = createPrepareParamsForUrl(URL_TO_PLAY);
			float volumeFrom0to1 = 0;
			getVlcVideoPlayer().prepareNextTrackFtPause(prepareParams, volumeFrom0to1, false, "");
		}

		InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);

		long absoluteTimeToStart = System.currentTimeMillis() ;
		long fadeInDurationMs = 5000;
		float startVolumeFrom0to1 = 0;

		{
			InterProcessCmdFtResults fadeIn = getInterProcessCmdFtResultsFactory().createFadeInCommand(getAppLogger(), absoluteTimeToStart, fadeInDurationMs, startVolumeFrom0to1);
			// Play and fade-in are queued in one batch so the fade starts with playback.
			getCmdExecQueueProvider().addEvent(Arrays.asList(playCmd, fadeIn));
		}

		getThreadUtils().safeSleep(3000);

		{
			InterProcessCmdFtResults cancelFadesCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.CANCEL_FADE_ANIMATORS);
			getCmdExecQueueProvider().addEvent(Arrays.asList(cancelFadesCmd));
		}

		getThreadUtils().safeSleep(1500);

		{
			int volumeFrom0to100 = getVlcVideoPlayer().getVolumeFrom0to100();
			System.out.println("volumeFrom0to100 = " + volumeFrom0to100);

			// throwIfFalse fails the check when the condition is false; the volume is also printed
			// first for the person running it.
			AnyValueCheckers.throwIfFalse(volumeFrom0to100 < 100);
		}


	}

	/**
	 * Serializes the full command list from createCmdsToTest to one JSONObject with the app
	 * Jackson mapper, reads it back and requires both lists to hold exactly the same records.
	 * Because that list covers every command type, this exercises each type's JSON form.
	 */
	public void testJsonConvertsOfInterProcessCmdFtResults() throws Throwable{
		ThreadType.checkNoVisualThread();
		String funcName = "testJsonConvertsOfInterProcessCmdFtResults";

		List<InterProcessCmdFtResults> commands = createCmdsToTest();

		JSONObject cmdsAsJsonObj = InterProcessCmdFtResults.convertCommandsToJsonObject(getJacksonMapper(), commands);
		List<InterProcessCmdFtResults> commandsReaded = InterProcessCmdFtResults.convertJsonObjectToCommands(getJacksonMapper(), cmdsAsJsonObj);

		if (!getCompareUtils().isContainsExactlyRecsInTwoList(commands, commandsReaded)){
			throw new Exception("OOPS! Something wrong ...");
		}

		System.out.println(funcName + ": success!!");
	}

	/**
	 * Round-trips a PlayerProcessStateDescr built from the test commands: object to JSON, JSON
	 * text to a new object, and that object to JSON again.
	 */
	public void testPlayerProcessStateDescrJsonConvert() throws  Throwable {
		ThreadType.checkNoVisualThread();
		String funcName = "testPlayerProcessStateDescrJsonConvert";

		List<InterProcessCmdFtResults> commands = createCmdsToTest();
		PlayerProcessStateDescr playerProcessStateDescr = PlayerProcessStateDescr.createInstanceForTest(commands);

		JSONObject jsonObject1 = playerProcessStateDescr.convertToJsonObjectAsSafe(getAppLogger(), getJacksonMapper());
		PlayerProcessStateDescr playerProcessStateDescrReaded = PlayerProcessStateDescr.createByJsonAsSafe(getAppLogger(), getJacksonMapper(), jsonObject1.toString());
		JSONObject jsonObject2 = playerProcessStateDescrReaded.convertToJsonObjectAsSafe(getAppLogger(), getJacksonMapper());

		// Both checks must pass: equal JSON text from the first and second serialization, and
		// equals between the original and the read object.
		boolean equalsByStr = jsonObject1.toString().equals(jsonObject2.toString());
		boolean equalsByClasses = playerProcessStateDescr.equals(playerProcessStateDescrReaded);

		if (!(equalsByStr && equalsByClasses)){
			throw new Exception("OOPS! We have a problems ...");
		}

		System.out.println(funcName + ": success!");
	}

	/**
	 * These protected accessors return shared singletons, so a subclass can override any of them
	 * to supply a different instance.
	 */
	protected CompareUtils getCompareUtils() {
		return CompareUtils.getInstance();
	}


	protected ConvertUtils getConvertUtils() {
		return ConvertUtils.getInstance();
	}

	protected ObjectMapper getJacksonMapper() {
		return Provider.getAppWrapper().getJacksonMapper();
	}

	protected SoundCacheProvider getSoundCacheProvider(){
		return SoundCacheProvider.getInstance();
	}

	protected ThreadUtils getThreadUtils() {
		return ThreadUtils.getInstance();
	}

	protected static IAppLogger getAppLogger(){
		return Provider.getAppLogger();
	}

	/**
	 * Marks the track as not online and attaches a TotalMainQTrack whose PlayerTrack holds an
	 * empty PlaylistBaseTrack, so code that walks currentTrack to its player track and track finds
	 * objects instead of null. A new object is built on each call.
	 */
	protected PrepareParams createPrepareParamsForUrl(String url) {
		PrepareParams prepareParams = new PrepareParams();
		prepareParams.needToPlayOnline = false;
		prepareParams.url = url;

		prepareParams.currentTrack = new TotalMainQTrack();
		PlayerTrack playerTrack = new PlayerTrack();
		playerTrack.track = new PlaylistBaseTrack();
		prepareParams.currentTrack.setPlayerTrack(playerTrack);
		return prepareParams;
	}

	/**
	 * Builds one command of every InterProcessCommandType for the JSON tests. Typed commands are
	 * built with fixed sample arguments, and commands without parameters come from the loop below.
	 * The result is only serialized in this class, never queued, so values like fade times 1 and 2
	 * are arbitrary markers.
	 */
	public List<InterProcessCmdFtResults> createCmdsToTest() throws Throwable{
		List<InterProcessCmdFtResults> result = new ArrayList<InterProcessCmdFtResults>();

		{
			InterProcessCmdFtResults letsDieCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.LETS_DIE);
			result.add(letsDieCmd);
		}

		{
			// The sample URL, 0.5 volume, HTTP stream type and "4050" only need to survive the
			// JSON round trip.
			InterProcessCmdFtResults prepareNextTrackCmd = getInterProcessCmdFtResultsFactory().createPrepareNextTrackFtPauseCommand(createPrepareParamsForUrl("some_url1"), 0.5f, false, StreamType.HTTP, "4050");
			result.add(prepareNextTrackCmd);
		}

		{
			InterProcessCmdFtResults playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(10);
			result.add(playCmd);
		}

		{
			InterProcessCmdFtResults pauseCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.PAUSE);
			result.add(pauseCmd);
		}

		{
			InterProcessCmdFtResults stopCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.STOP);
			result.add(stopCmd);
		}

		{
			InterProcessCmdFtResults setSoundVolumeCmd = getInterProcessCmdFtResultsFactory().createSetSoundVolumeCommand(0.4f);
			result.add(setSoundVolumeCmd);
		}

		{
			InterProcessCmdFtResults seekMsCommand = getInterProcessCmdFtResultsFactory().createSeekMsCommand(20000);
			result.add(seekMsCommand);
		}

		{
			InterProcessCmdFtResults fadeOut = getInterProcessCmdFtResultsFactory().createFadeOutCommand(getAppLogger(), 1, 2, 0);
			result.add(fadeOut);
		}

		{
			InterProcessCmdFtResults fadeIn = getInterProcessCmdFtResultsFactory().createFadeInCommand(getAppLogger(), 3, 4, 0.3f);
			result.add(fadeIn);
		}

		{
			InterProcessCmdFtResults setMuteCommand = getInterProcessCmdFtResultsFactory().createSetMuteCommand(true);
			result.add(setMuteCommand);
		}

		// One SoundOptions instance is shared by the apply and the WoApply commands below.
		SoundOptions soundOptions = createTestSoundOptions();
		{
			InterProcessCmdFtResults setSoundCacheProviderOptsCommand = getInterProcessCmdFtResultsFactory().createSetSoundCacheProviderOptsCommand(soundOptions);
			result.add(setSoundCacheProviderOptsCommand);
		}

		{
			InterProcessCmdFtResults cancelFadesCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.CANCEL_FADE_ANIMATORS);
			result.add(cancelFadesCmd);
		}

		// Covers the remaining types that take no parameters; each appears once in this array.
		for (InterProcessCommandType cmdType : new InterProcessCommandType[] { InterProcessCommandType.GET_CURRENT_STATE,
				InterProcessCommandType.TO_FRONT, InterProcessCommandType.TO_BACK,
				InterProcessCommandType.SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE, InterProcessCommandType.HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE,
				InterProcessCommandType.OPEN_MANAGE_EXPANDED_PANE, InterProcessCommandType.OPEN_LIMITED_FUNC_STAGE,
				InterProcessCommandType.COLLAPSE_TO_TRAY, InterProcessCommandType.PLAY_OR_PAUSE_FOR_SERVER,
				InterProcessCommandType.PREV_TRACK_FOR_SERVER, InterProcessCommandType.NEXT_TRACK_FOR_SERVER }) {
			result.add(getInterProcessCmdFtResultsFactory().createCommandWOParams(cmdType));
		}
		result.add(getInterProcessCmdFtResultsFactory().createSetSoundCacheProviderOptsWoApplyCommand(soundOptions));
		result.add(getInterProcessCmdFtResultsFactory().createUpdatePlayerPositionCommand(5000, 180000));
		result.add(getInterProcessCmdFtResultsFactory().createUpdatePlayerInfoCommand(createMainViewPlayerInfo(5000)));
		result.add(getInterProcessCmdFtResultsFactory().createUpdateNextTrackCommand(TotalMainQTrack.createInstanceForTest()));
		result.add(getInterProcessCmdFtResultsFactory().createSetIconifiedCommand(true));
		result.add(getInterProcessCmdFtResultsFactory().createSetSizesCommand(1300, 850));
		result.add(getInterProcessCmdFtResultsFactory().createSetCoordsXYCommand(new PointFM(100d, 100d)));
		result.add(getInterProcessCmdFtResultsFactory().createFadeInOpacityCommand(getAppLogger(), 5, 6, 0.2f));
		result.add(getInterProcessCmdFtResultsFactory().createFadeOutOpacityCommand(getAppLogger(), 7, 8, 0.1f));
		result.add(getInterProcessCmdFtResultsFactory().createSetVisibilityCommand(true));
		result.add(getInterProcessCmdFtResultsFactory().createSetTrackPositionforServerCommand(20000));

		// The size check runs first. With N enum constants the list must hold exactly N commands,
		// so a missing builder call or an extra one throws here.
		AnyValueCheckers.throwIfFalse(result.size() == InterProcessCommandType.values().length);
		// If the size matches but one type is duplicated and another is missing, this scan names
		// the missing type in the exception.
		for (InterProcessCommandType cmdType: InterProcessCommandType.values()){
			boolean contains = false;
			for(InterProcessCmdFtResults oneCmd: result){
				if (cmdType == oneCmd.getCommandType()){
					contains = true;
					break;
				}
			}

			if (!contains){
				throw new Exception("OOPS! We forgot to create command with type = " + cmdType);
			}
		}

		return result;
	}

	/**
	 * The four volumes are distinct, 90, 85, 80 and 75, so a mix-up between fields shows in the
	 * debug text or JSON comparisons.
	 */
	protected SoundOptions createTestSoundOptions() {
		SoundOptions soundOptions = new SoundOptions();
		soundOptions.setVolumeGeneral(90);
		soundOptions.setVolumeOrders(85);
		soundOptions.setVolumeAnnounces(80);
		soundOptions.setVolumeMainSound(75);
		return soundOptions;
	}

	protected CmdExecQueueProvider getCmdExecQueueProvider(){
		return CmdExecQueueProvider.getInstance();
	}

	protected VlcVideoPlayer getVlcVideoPlayer(){
		return VlcVideoPlayer.getInstance();
	}

	protected InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory(){
		return InterProcessCmdFtResultsFactory.getInstance();
	}

	/**
	 * Reads a cloned process state and discards it. It then posts a small JSON body to the full
	 * post URL from the player process options, passing 5000 as the last argument, and prints the
	 * JSON answer.
	 */
	public void testConnectToServer() throws Throwable{
		ThreadType.checkNoVisualThread();
		getVlcVideoPlayer().getPlayerProcessStateDescrCloned();
		JSONObject jsonObject = new JSONObject();
		// The key is the literal text shown, not an evaluated call; its value is the current epoch
		// milliseconds.
		jsonObject.put("spPlayer_" + "system.currentTimeMillis()", System.currentTimeMillis());
		jsonObject.put("spPlayer_" + "new_Date()", getConvertUtils().convertDateToStr(new Date()));

		JSONObject answer = HttpUtils.getInstance()
				.sendPOST(getAppLogger(), jsonObject.toString(), Main.getMain().getPlayerProcessOptions().getFullPostUrl(), 5000 );
		System.out.println("testConnectToServer = " + answer.toString());
	}

	private static OSValidator getOSValidator() {
		return OSValidator.getInstance();
	}

	// Picks a local test video: known paths first, then the first file in the "testVideos" folder.
	private static String determineUrlToPlayAsSafe() {
		String firstPartOrUrlForVlc = "file:///";
		String url1 = "j:/Videos/Clips/Bonne Nuit - Musique Relaxante, Coucher du Soleil, Mer et la Lune.mp4";
		String url2 = "x:/Clips/Bonne Nuit - Musique Relaxante, Coucher du Soleil, Mer et la Lune.mp4";

		// On Mac or Unix, and not Android, url1 is replaced with a Unix path while url2 keeps its
		// drive-letter form.
		if (getOSValidator().isMacOrUnixAndNotAndroid()) {
			url1 = "/home/user/Programs/Clips/BonneNuitMusiqueRelaxante.mp4";
		}
		String result = "";

		try {

			if (new File(url1).exists()) {
				result = firstPartOrUrlForVlc + url1;
			} else if (new File(url2).exists()) {
				result = firstPartOrUrlForVlc + url2;
			} else {
				// The folder is resolved against the current directory of the process, not the
				// location of the class.
				String myFolder = JavaSystemProps.getInstance().getCurrentDir();
				String videoInMyFolderShort = "testVideos";
				File videoInMyFolderFull = new File(myFolder, videoInMyFolderShort);
				if (videoInMyFolderFull.exists()) {
					// File.listFiles gives no guaranteed order, so which file counts as first may
					// differ between systems.
					File[] files = videoInMyFolderFull.listFiles();
					if (!CollectionUtilsFm.isEmpty(files)) {
						result = firstPartOrUrlForVlc + files[0].getAbsolutePath();
						// Backslashes are replaced only in this branch, because the absolute path
						// can contain them on Windows.
						result = result.replace("\\", "/");
					}
				}
			}
		} catch (Throwable ex){
			// Catching Throwable keeps class initialization from failing; the result then keeps
			// its last assigned value, which is empty if no assignment ran.
			getAppLogger().logError(TAG, "", ex);
		}

		return result;
	}

	protected JavaFxUtilsIV getJavaFxUtilsIV(){
		return JavaFxUtilsIV.getInstance();
	}

	/**
	 * Fades the primary stage opacity from 1 to 0 in 100 ms steps. With 3000 / 100 = 30 steps,
	 * each step subtracts 1/30, about 0.033. The long division runs before the result is widened
	 * to double, so a duration that is not a multiple of the step is truncated (3000 / 70 gives
	 * 42).
	 */
	public void testOpacityChanging() throws Throwable {
		ThreadType.checkNoVisualThread();
		getThreadUtils().safeSleep(2000);
		boolean exit = false;

		double opacityMax = 1;
		double opacityMin = 0;
		long durationMs = 3000;
		long oneStepDurationMs = 100;
		double stepsCount = durationMs/oneStepDurationMs;
		double oneStepOpacity = (1/ stepsCount);

		MainStage mainStage = Main.getMain().getVisualApp().getPrimaryStage();
		// Lambdas may capture only effectively final locals, so the changing opacity is kept in
		// this mutable holder, which the lambda reads.
		Model<Double> opacityFrom0to1Model = new Model(1D);

		long startMs = System.currentTimeMillis();
		while (!exit){
			// Each update waits for the visual thread, so one step takes 100 ms plus that wait,
			// and the printed total exceeds 3000 ms by the accumulated waits.
			getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {mainStage.setOpacity(opacityFrom0to1Model.getObject());});
			getThreadUtils().safeSleep(oneStepDurationMs);
			opacityFrom0to1Model.setObject(opacityFrom0to1Model.getObject() - oneStepOpacity);
			// After clamping, the loop exits without publishing the clamped value. The explicit
			// setOpacity(0) after the loop makes sure the stage ends fully transparent.
			if (opacityFrom0to1Model.getObject() <= 0){
				opacityFrom0to1Model.setObject(0D);
				exit = true;
			}
		}

		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {mainStage.setOpacity(0);});
		long endMs = System.currentTimeMillis();
		long diffMs = endMs - startMs;
		String message = String.format("testOpacityChanging: END! process duration = %s ms", diffMs);
		System.out.println(message);
	}

	/**
	 * Starts the default track, reads its duration once, then each second queues the live position
	 * together with that fixed duration. The loop ends only when libVLC reports Ended or Stopped,
	 * so it runs until the clip finishes or is stopped elsewhere.
	 */
	public void checkUpdatePlayerPosition() throws  Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();
		long durationMs = getVlcVideoPlayer().getDurationMsec();

		boolean exit = false;
		while(!exit){
			getThreadUtils().safeSleep(1000);
			long positionMs = getVlcVideoPlayer().getPositionMsec();
			{
				InterProcessCmdFtResults updatePlayerPositionCmd = getInterProcessCmdFtResultsFactory().createUpdatePlayerPositionCommand(positionMs, durationMs);
				getCmdExecQueueProvider().addEvent(Arrays.asList(updatePlayerPositionCmd));
			}

			LibVlcState libVlcState = getVlcVideoPlayer().createByLibvlc_state_t();
			if (libVlcState == LibVlcState.libvlc_Ended || libVlcState == LibVlcState.libvlc_Stopped){
				exit = true;
			}
		}


		System.out.println("checkUpdatePlayerPosition: END");
	}

	/**
	 * Wraps fixed answers in an ICustomPlayer. The current track is a clone of one test track,
	 * isPlaying is always true, the position is the given positionMs, and the duration is the
	 * track's pure seconds times 1000 minus 3000 ms: a 200 s track gives 197000 ms.
	 */
	protected MainViewPlayerInfo createMainViewPlayerInfo(long positionMs) throws Throwable{
		TotalMainQTrack currTrack = TotalMainQTrack.createInstanceForTest();

		ICustomPlayer iCustomPlayer = new ICustomPlayer() {
			@Override
			public TotalMainQTrack getCurrentTrackAsClone() throws Throwable {
				return TotalMainQTrack.clone(currTrack);
			}

			@Override
			public boolean isPlaying() {
				return true;
			}

			@Override
			public long getPureDuration() throws Throwable {
				return (currTrack.getPlayerTrack().getPureDurationSec() * 1000 - 3000);
			}

			@Override
			public long getCurrentTimeMsec() throws Throwable {
				return positionMs;
			}


		};

		return new MainViewPlayerInfo(iCustomPlayer);
	}

	/**
	 * Each second it queues player info built from the live position, together with a fresh next
	 * track named "nextTrack1" in "playlist2", as one batch. It uses the same Ended or Stopped
	 * exit as checkUpdatePlayerPosition, and the duration read before the loop is discarded.
	 */
	public void checkUpdatePlayerInfoFtUpdateNextTrack() throws  Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();
		getVlcVideoPlayer().getDurationMsec();

		boolean exit = false;
		while(!exit){
			getThreadUtils().safeSleep(1000);
			long positionMs = getVlcVideoPlayer().getPositionMsec();
			MainViewPlayerInfo mainViewPlayerInfo = createMainViewPlayerInfo(positionMs);
			InterProcessCmdFtResults updatePlayerInfoCmd = getInterProcessCmdFtResultsFactory().createUpdatePlayerInfoCommand(mainViewPlayerInfo);

			TotalMainQTrack nextTrack = TotalMainQTrack.createInstanceForTest();
			nextTrack.getPlayerTrack().getTrack().name = "nextTrack1";
			nextTrack.getPlayerTrack().playlist.name = "playlist2";
			InterProcessCmdFtResults updateNextTrackCmd = getInterProcessCmdFtResultsFactory().createUpdateNextTrackCommand(nextTrack);

			// Info and next track go in one list so they are queued together in this order.
			getCmdExecQueueProvider().addEvent(Arrays.asList(updatePlayerInfoCmd, updateNextTrackCmd));

			LibVlcState libVlcState = getVlcVideoPlayer().createByLibvlc_state_t();
			if (libVlcState == LibVlcState.libvlc_Ended || libVlcState == LibVlcState.libvlc_Stopped){
				exit = true;
			}
		}


		System.out.println("checkUpdatePlayerInfo: END");
	}

	/**
	 * With the default track playing, moves the window to (100, 100) after 3 s, then back to (0,
	 * 0) after another 3 s.
	 */
	public void checkSetXY() throws Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();
		getThreadUtils().safeSleep(3000);

		InterProcessCmdFtResults setCoordsXYCommand = getInterProcessCmdFtResultsFactory().createSetCoordsXYCommand(new PointFM(100d, 100d));
		getCmdExecQueueProvider().addEvent(Arrays.asList(setCoordsXYCommand));

		getThreadUtils().safeSleep(3000);
		setCoordsXYCommand = getInterProcessCmdFtResultsFactory().createSetCoordsXYCommand(new PointFM(0d, 0d));
		getCmdExecQueueProvider().addEvent(Arrays.asList(setCoordsXYCommand));

		System.out.println("checkSetXY: END");
	}

	/**
	 * Starts the default track, then queues an opacity fade-in from 0 that begins 1000 ms from now
	 * and lasts 1000 ms. After 3 s it queues a second fade-in from 0.4 with the same start time,
	 * which by then lies about 3 s in the past.
	 */
	public void playFtFadeInOpacity() throws Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();

		long absoluteTimeToStart = System.currentTimeMillis() + 1000;
		long fadeInDurationMs = 1000;
		float startOpacityFrom0to1 = 0;

		{
			InterProcessCmdFtResults fadeInOpacity = getInterProcessCmdFtResultsFactory().createFadeInOpacityCommand(getAppLogger(), absoluteTimeToStart, fadeInDurationMs, startOpacityFrom0to1);
			getCmdExecQueueProvider().addEvent(Arrays.asList(fadeInOpacity));
		}

		// 1000 + 2000 = 3000 ms lets the first opacity fade finish before the next command is
		// queued.
		getThreadUtils().safeSleep(fadeInDurationMs + 2000);
		{
			startOpacityFrom0to1 = .4f;
			InterProcessCmdFtResults fadeInOpacity = getInterProcessCmdFtResultsFactory().createFadeInOpacityCommand(getAppLogger(), absoluteTimeToStart, fadeInDurationMs, startOpacityFrom0to1);
			getCmdExecQueueProvider().addEvent(Arrays.asList(fadeInOpacity));
		}


		getThreadUtils().safeSleep(fadeInDurationMs + 2000);

		System.out.println("playFtFadeInOpacity: END");
	}

	/**
	 * Mirrors playFtFadeInOpacity with fade-out commands. The first fade ends at opacity 0 and the
	 * second, which reuses the now past start time, ends at 0.4.
	 */
	public void playFtFadeOutOpacity() throws Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();

		long absoluteTimeToStart = System.currentTimeMillis() + 1000;
		long fadeOutDurationMs = 1000;
		float endOpacityFrom0to1 = 0;

		{
			InterProcessCmdFtResults fadeOutOpacity = getInterProcessCmdFtResultsFactory().createFadeOutOpacityCommand(getAppLogger(), absoluteTimeToStart, fadeOutDurationMs, endOpacityFrom0to1);
			getCmdExecQueueProvider().addEvent(Arrays.asList(fadeOutOpacity));
		}

		getThreadUtils().safeSleep(fadeOutDurationMs + 2000);
		{
			endOpacityFrom0to1 = .4f;
			InterProcessCmdFtResults fadeOutOpacity = getInterProcessCmdFtResultsFactory().createFadeOutOpacityCommand(getAppLogger(), absoluteTimeToStart, fadeOutDurationMs, endOpacityFrom0to1);
			getCmdExecQueueProvider().addEvent(Arrays.asList(fadeOutOpacity));
		}

		getThreadUtils().safeSleep(fadeOutDurationMs + 2000);

		System.out.println("playFtFadeOutOpacity: END");
	}

	public void showBgImageWOVideos() throws Throwable{
		ThreadType.checkNoVisualThread();

		{
			// This sends HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE.
			// startDefaultTrackToPlay below shows the player again before the stop and the second
			// hide.
			InterProcessCmdFtResults hideVideoPlayerCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE);
			getCmdExecQueueProvider().addEvent(Arrays.asList(hideVideoPlayerCmd));
		}

		getThreadUtils().safeSleep(2000);
		// The 2000 ms pause before this call keeps the background image on screen for a while
		// before the default track starts.
		startDefaultTrackToPlay();
		getThreadUtils().safeSleep(2500);

		{
			// STOP and the second hide are queued in separate addEvent calls, in this order.
			InterProcessCmdFtResults stopCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.STOP);
			getCmdExecQueueProvider().addEvent(Arrays.asList(stopCmd));
		}

		{
			InterProcessCmdFtResults hideVideoPlayerCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams(InterProcessCommandType.HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE);
			getCmdExecQueueProvider().addEvent(Arrays.asList(hideVideoPlayerCmd));
		}


		System.out.println("showBgImageWOVideos: END");
	}

	/**
	 * Runs twice: starts the default track, seeks to 92000 ms after 1.5 s, then waits 6 s so
	 * playback runs on from that point before the next round restarts the track.
	 */
	public void testVideoEnding() throws Throwable{
		ThreadType.checkNoVisualThread();
		for (int i = 0; i < 2; i++){
			startDefaultTrackToPlay();
			getThreadUtils().safeSleep(1500);
			{
				// This is a seek to 92000 ms, not a stop.
				InterProcessCmdFtResults seekMsCommand = getInterProcessCmdFtResultsFactory().createSeekMsCommand(92000);
				getCmdExecQueueProvider().addEvent(Arrays.asList(seekMsCommand));
			}

			getThreadUtils().safeSleep(6000);
		}


		System.out.println("testVideoEnding: END");
	}

	public void testSwitchingVideos() throws Throwable{
		ThreadType.checkNoVisualThread();

		String url1 = "j:\\Videos\\forWork\\backVideo\\60d18ee1-0000-0000-0000-00001d90dd61.000.mp4";
		PrepareParams prepareParams = createPrepareParamsForUrl(url1);

		float volumeFrom0to1 = 1;

		for (int i = 0; i < 6; i++)
		{
			List<InterProcessCmdFtResults> cmds = new ArrayList<InterProcessCmdFtResults>();
			{
				InterProcessCmdFtResults showVideoPlayerCmd = getInterProcessCmdFtResultsFactory().createCommandWOParams( InterProcessCommandType.SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE);
				cmds.add(showVideoPlayerCmd);
			}
			{
				// Volume 1 and StreamType.HTTP go into every round; the last argument is empty
				// here, unlike the "4050" used in createCmdsToTest.
				InterProcessCmdFtResults prepareNextTrackFtPauseCommand = getInterProcessCmdFtResultsFactory().createPrepareNextTrackFtPauseCommand(prepareParams, volumeFrom0to1, false, StreamType.HTTP, "");
				cmds.add(prepareNextTrackFtPauseCommand);
			}
			{
				InterProcessCmdFtResults  playCmd = getInterProcessCmdFtResultsFactory().createPlayCommand(0);
				cmds.add(playCmd);
			}

			getCmdExecQueueProvider().addEvent(cmds);

			System.out.println("playing video numer = " + i);
			getThreadUtils().safeSleep(5000);
		}

		System.out.println("testSwitchingVideos: end");
	}

	/**
	 * With the default track playing, hides the main stage after 2 s, shows it 2 s later, then
	 * waits 1 s before printing its marker.
	 */
	public void testShowHideMainStage() throws Throwable{
		ThreadType.checkNoVisualThread();
		startDefaultTrackToPlay();

		getThreadUtils().safeSleep(2000);
		{
			InterProcessCmdFtResults changeVisibilityCmd = getInterProcessCmdFtResultsFactory().createSetVisibilityCommand(false);
			getCmdExecQueueProvider().addEvent(Arrays.asList(changeVisibilityCmd));
		}

		getThreadUtils().safeSleep(2000);{
			InterProcessCmdFtResults changeVisibilityCmd = getInterProcessCmdFtResultsFactory().createSetVisibilityCommand(true);
			getCmdExecQueueProvider().addEvent(Arrays.asList(changeVisibilityCmd));
		}
		getThreadUtils().safeSleep(1000);

		System.out.println("testToBackToFront: END");
	}
}
