package unnamed;

public interface MidletListener {

	/** Called when a timed screen is over */
	public void advancePhase();
}
