final class ResumeAction implements ActionHandler{
	  private HanoiMenu screen;
	  private final Setting soundToggle;
	  private final Setting speedOption;
	  private final Setting levelOption;
	  private final Setting languageOption;
	  private final Mode target;
	  
	  ResumeAction(HanoiMenu screen, Setting soundToggle, Setting speedOption, Setting levelOption, Setting languageOption, Mode target){
		  this.screen = screen;
		  this.soundToggle = soundToggle;
		  this.speedOption = speedOption;
		  this.levelOption = levelOption;
		  this.languageOption = languageOption;
		  this.target = target;
	  }
	  
	  public final void handle(Event event){
		  // A sound value of 0 turns showMesh on.
		  if(this.soundToggle.value == 0)
			  this.screen.map.showMesh = true;
	      else
	    	  this.screen.map.showMesh = false;
		  
		  // The title and map are refreshed only when speedOption's value differs from
		  // UiStrings.language.
		  if(this.speedOption.value != UiStrings.language){
			  UiStrings.language = this.speedOption.value;
			  HanoiMenu.refreshTitle(this.screen);
			  this.screen.map.refreshMap(this.screen.map.mapData.grid.speedByType);
		  }
		  
		  Palette.theme = this.levelOption.value;
		  MapCanvas.themeIndex = this.languageOption.value;
		  // Settings are saved before the forced redraw and the layer switch.
		  this.screen.map.saveConfig();
		  this.screen.map.needsRedraw = true;
		  this.screen.map.renderBuffer(true);
		  
	    Game.getInstance().setMode(this.target);
	    Game.getInstance().setMenu(this.screen);
	  }
}
