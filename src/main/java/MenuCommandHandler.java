final class MenuCommandHandler implements ActionHandler
{

	private HanoiMenu screen;
	
	MenuCommandHandler(HanoiMenu screen)
	{
		this.screen = screen;
	}
	
	/**
	 * The event is ignored. This always closes the help screen (helpScreen) and shows the map
	 * screen again.
	 */
	public final void handle(Event event)
	{
		Game.getInstance().setMenu(screen);
		Game.getInstance().setMode(screen.helpScreen);
		
	}
}
