package unnamed;

public interface MenuListener {

	/** Called with the menu's title and the item (or command label) chosen */
	public void handleSelection(String menuName, String item);
}
