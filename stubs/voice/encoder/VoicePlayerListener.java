package voice.encoder;

/** STAND-IN (sound-wave library): the player started or finished playing. */
public interface VoicePlayerListener {
	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
