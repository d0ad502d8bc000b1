final class ResumeAction implements ActionHandler{
	  private HanoiMenu screen;
	  private final Setting backgroundChoice;
	  private final Setting languageChoice;
	  private final Setting themeChoice;
	  private final Setting mapColorChoice;
	  private final Mode target;
	  
	  ResumeAction(HanoiMenu screen, Setting backgroundChoice, Setting languageChoice, Setting themeChoice, Setting mapColorChoice, Mode target){
		  this.screen = screen;
		  this.backgroundChoice = backgroundChoice;
		  this.languageChoice = languageChoice;
		  this.themeChoice = themeChoice;
		  this.mapColorChoice = mapColorChoice;
		  this.target = target;
	  }
	  
	  public final void handle(Event event){
		  // Show (0) turns showMesh on.
		  if(this.backgroundChoice.value == 0)
			  this.screen.map.showMesh = true;
	      else
	    	  this.screen.map.showMesh = false;
		  
		  // The title and map are refreshed only when the chosen language differs from
		  // UiStrings.language.
		  if(this.languageChoice.value != UiStrings.language){
			  UiStrings.language = this.languageChoice.value;
			  HanoiMenu.refreshTitle(this.screen);
			  this.screen.map.refreshMap(this.screen.map.mapData.grid.speedByType);
		  }
		  
		  Palette.theme = this.themeChoice.value;
		  MapCanvas.themeIndex = this.mapColorChoice.value;
		  // Settings are saved before the forced redraw and the return to the map screen.
		  this.screen.map.saveConfig();
		  this.screen.map.needsRedraw = true;
		  this.screen.map.renderBuffer(true);
		  
	    Game.getInstance().setMode(this.target);
	    Game.getInstance().setMenu(this.screen);
	  }
}
