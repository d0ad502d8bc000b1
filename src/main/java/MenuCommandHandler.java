final class MenuCommandHandler implements ActionHandler
{

	private HanoiMenu screen;
	
	MenuCommandHandler(HanoiMenu screen)
	{
		this.screen = screen;
	}
	
	/**
	 * The event is ignored. This always closes the menu and shows the game screen.
	 */
	public final void handle(Event event)
	{
		Game.getInstance().removeLayer(screen);
		Game.getInstance().showLayer(screen.gameScreen);
		
	}
}
