/*
 * Displays a street map that can be panned and zoomed, loads the map file on a background thread,
 * and finds and animates a route between two points the user picks. setup sizes an off-screen
 * image three times the widget in each direction and calls openMap, whose thread runs run() in
 * STATE_IDLE to read points, street edges, names and area polygons into mapData, then switches to
 * STATE_READY. Key handlers move the view or the cursor and call renderBuffer, which redraws the
 * off-screen image only when the view leaves it or needsRedraw is set; paint copies that image and
 * draws the cursor and tooltip on top. setStart and setEnd snap the cursor to street edges, and
 * once both are set run() is started again in STATE_SEARCHING to call findPath; startAnimation,
 * update and describeRoute then walk the resulting path. World coordinates become pixels as value
 * << zoom >> 7 and go back as pixel << 7 >> zoom.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Widget
  implements Runnable
{

    /**
     * -1 marks "unset" for the endpoints, edges, hit and selection. maxLabels must be set
     * before the label arrays it sizes.
     */
    public MapCanvas()
    {
        // moveStep is the cursor step in pixels; handleKeyRepeat raises it to at most 6 while a
        // key is held, and handleKeyReleased puts it back to 1.
        moveStep = 1;
        // A loadProgress of -1 makes paint show the load prompt instead of the progress bar;
        // openMap and run() then set it from 0 upward.
        loadProgress = -1;
        displayProgress = -1;
        needsRedraw = true;
        // While the state is STATE_IDLE, handleKey ignores keys and paint draws the loading
        // screen, until run() finishes loading and sets STATE_READY.
        state = STATE_IDLE;
        routeSet = false;
        routeActive = false;
        showMesh = true;
        // distanceScale divides world distances in describeRoute; with 895, a summed distance of
        // 1790 prints as 1790*100/895 = 200 followed by a literal 0, that is "2000 m".
        distanceScale = 895;
        // The logo is drawn centred on the loading screen, and its width also sets the width of
        // the progress bar.
        logo = StringUtil.loadImage("/logo.png");
        labelScrolls = false;
        hoverLabel = "";
        startX = -1;
        startY = -1;
        endX = -1;
        endY = -1;
        startEdge = -1;
        endEdge = -1;
        hitIndex = -1;
        selectedIndices = null;
        selectedUserPlace = -1;
        maxLabels = 10;
        // cellWidth and cellHeight are the box sizes drawLabels uses to keep street labels apart:
        // a new label less than 120 px across and less than 30 px down from a placed one collides
        // with it.
        cellWidth = 120;
        cellHeight = 30;
        labelTexts = new String[maxLabels];
        labelXs = new short[maxLabels];
        labelYs = new short[maxLabels];
        labelPriorities = new int[maxLabels];
    }

    /**
     * Must run after the widget's width and height are set, because the buffer size, the
     * label-cell grid and the default cursor position are all computed from them.
     */
    public final void setup()
    {
        // Zoom runs from 1 to 7 (see handleKey). At zoom 1 a world value is divided by 64 to give
        // pixels; at zoom 7 world units and pixels are the same.
        zoom = 1;
        mapData = new MapGeometry();
        mapData.mapName = "haiphong.map";
        mapData.grid.setSpeedProfile(zoom);
        // The buffer covers three screens in each direction, so the view can move by less than one
        // screen either way before renderBuffer must redraw. cacheX and cacheY put the view in the
        // middle: for example, width 240 gives a 720 px buffer and cacheX 240.
        bufferWidth = width * 3;
        bufferHeight = height * 3;
        cacheX = (bufferWidth - width) / 2;
        cacheY = (bufferHeight - height) / 2;
        // This is the number of 24 px cells across the buffer width, rounded up (720 / 24 = 30).
        // It is used as the row stride of cellPlaceCounts.
        cellColumns = bufferWidth / 24 + (bufferWidth % 24 > 0 ? 1 : 0);
        cellRows = bufferHeight / 24 + (bufferHeight % 24 > 0 ? 1 : 0);
        // One counter for each 24 px cell of the buffer, used by drawMarkers to show at most one
        // icon per cell.
        cellPlaceCounts = new int[cellColumns * cellRows];
        try
        {
            // The previous image is dropped and System.gc is called before the new buffer, nine
            // screens in size, is allocated. If creation fails, the exception is only printed and
            // cachedImage stays null.
            cachedImage = null;
            System.gc();
            cachedImage = Image.createImage(bufferWidth, bufferHeight);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The cursor starts at the widget centre unless the config file below restores another
        // position.
        cursorX = width / 2;
        cursorY = height / 2;
        MapCanvas mapcanvas = this;
        byte data[] = StringUtil.readFileBytes(mapcanvas.mapData.mapName + ".config");
        System.out.println("load config : " + mapcanvas.mapData.mapName + ".config");
        // The config is applied only when it is exactly 32 bytes long. The layout must match
        // saveConfig: four 16-bit values at bytes 0..7 (offsetX, offsetY, cursorX, cursorY), then
        // zoom, mesh flag, language, theme and themeIndex at bytes 8..12, then one flag per
        // category except the last, starting at byte 13.
        if(data != null && data.length == 32)
        {
            int i = 0;
            mapcanvas.offsetX = StringUtil.readShortAt(i, data);
            i += 2;
            mapcanvas.offsetY = StringUtil.readShortAt(i, data);
            i += 2;
            mapcanvas.cursorX = StringUtil.readShortAt(i, data);
            i += 2;
            mapcanvas.cursorY = StringUtil.readShortAt(i, data);
            i += 2;
            mapcanvas.zoom = StringUtil.toUnsigned(data[i]);
            i++;
            mapcanvas.showMesh = data[i] == 1;
            i++;
            // Language and theme are static fields shared with the rest of the program, so loading
            // a config changes them everywhere.
            UiStrings.language = StringUtil.toUnsigned(data[i]);
            i++;
            Palette.theme = StringUtil.toUnsigned(data[i]);
            i++;
            themeIndex = StringUtil.toUnsigned(data[i]);
            i++;
            for(int j = 0; j < PlaceStore.categoryCount - 1; j++)
            {
                PlaceStore.categoryLoaded[j] = data[i++] == 1;
            }

        }
        // The map is opened after the config is read, so the loader's setSpeedProfile and
        // clampView use the restored zoom and offsets.
        openMap(mapData.mapName);
    }

    /**
     * Starts the loader thread for the named map and returns at once. A null or empty name leaves
     * everything unchanged.
     */
    public final void openMap(String maphavepl)
    {
        if(maphavepl != null && maphavepl.length() != 0)
        {
            mapData.mapName = maphavepl;
            mapData.placesFile = maphavepl + ".pl";
            // Both progress values restart at 0 so paint shows the bar filling from empty. The
            // state goes back to STATE_IDLE so that run() takes the loading branch and keys are
            // ignored while it loads.
            displayProgress = 0;
            loadProgress = 0;
            state = STATE_IDLE;
            Thread thread = new Thread(this);
            thread.start();
            return;
        }
    }

    /**
     * Opens the current map again in a fresh MapGeometry that keeps the given speeds, so that the
     * street and place names are read in the current language and the panels are laid out again.
     * The ticked categories are kept in a full-size array (after Show/Hide it is the list's own,
     * one short of the district category), and the map is loaded before this returns, for the caller
     * renders it next.
     */
    public final void refreshMap(int[] speedByType)
    {
        String name = mapData.mapName;
        mapData = new MapGeometry();
        mapData.grid.speedByType = speedByType;
        boolean[] loaded = new boolean[PlaceStore.categoryCount];
        // Only the old array's length is copied, so any category past it starts unticked (false).
        System.arraycopy(PlaceStore.categoryLoaded, 0, loaded, 0, PlaceStore.categoryLoaded.length);
        PlaceStore.categoryLoaded = loaded;
        mapData.mapName = name;
        mapData.placesFile = name + ".pl";
        state = STATE_IDLE;
        // run() is called on the caller's own thread, so the reload blocks until the map is read;
        // the state set just above makes run() take the loading branch.
        run();
    }

    public final void drawOverlay(Graphics g)
    {
    }

    /**
     * Returns true for every key. While the map is still loading (STATE_IDLE) the key has no other
     * effect.
     */
    public final boolean handleKey(int keycode)
    {
        if(state == STATE_IDLE)
            return true;
        switch(keycode)
        {
        // Zoom is kept within 1..7. setZoomAt keeps the world point under the cursor at the same
        // screen spot while the scale changes.
        case 51: // '3'
            if(zoom > 1)
                setZoomAt(zoom - 1, cursorX, cursorY);
            break;

        case 49: // '1'
            if(zoom < 7)
                setZoomAt(zoom + 1, cursorX, cursorY);
            break;

        // Codes 2, 8, 4 and 6 move the view by panStep (16 px) and leave the cursor where it is.
        // Codes 12 to 15 move the cursor by moveStep, and moveCursor pans only when the cursor
        // reaches its 10 px margin.
        case 2:
            pan(0, -panStep);
            break;

        case 8:
            pan(0, panStep);
            break;

        case 4:
            pan(-panStep, 0);
            break;

        case 6:
            pan(panStep, 0);
            break;

        case 12:
            moveCursor(0, -moveStep);
            break;

        case 14:
            moveCursor(-moveStep, 0);
            break;

        case 15:
            moveCursor(moveStep, 0);
            break;

        case 13:
            moveCursor(0, moveStep);
            break;

        default:
            break;
        }
        // Any key clears the tooltip. handleKeyReleased sets it again through pickNearest once a
        // movement key is let go.
        hoverLabel = "";
        return true;
    }

    public final void handleKeyRepeat(int i)
    {
        // Held keys speed up: moveStep grows by 1 only when a repeat falls on a tick count that is
        // a multiple of 7, and it stops growing at 6.
        if(moveStep < 6 && Game.tickCount % 7 == 0)
            moveStep++;
        handleKey(i);
    }

    public final void handleKeyReleased(int i)
    {
        if(state == STATE_IDLE)
            return;
        // After any pan or cursor key, the tooltip is worked out again for whatever now lies under
        // the cursor.
        if(i == 12 || i == 13 || i == 14 || i == 15 || i == 2 || i == 8 || i == 4 || i == 6)
            pickNearest();
        // At moveStep 4 or more, pan passed false to collectEdges. On release the buffer is
        // rebuilt with true, and needsRedraw forces the rebuild even if the view is still inside
        // the buffer.
        if(moveStep >= 4)
        {
            needsRedraw = true;
            renderBuffer(true);
        }
        moveStep = 1;
    }

    public final void paint(Graphics g)
    {
        // The clip is one pixel wider and taller than the widget, so drawing that touches the
        // right and bottom edge lines is kept.
        g.setClip(x, y, width + 1, height + 1);
        if(state == STATE_IDLE)
        {
            if(loadProgress == -1)
            {
                TextMetrics.drawText(g, "F1=load", x + 10, y + 10, 0);
            } else
            {
                // displayProgress catches up to loadProgress by at most one percent per paint, so
                // the bar fills smoothly even when the loader jumps, for example from 20 to 40.
                if(displayProgress < loadProgress)
                    displayProgress++;
                int i = displayProgress;
                Graphics graphics = g;
                int j = i;
                MapCanvas mapcanvas = this;
                graphics.setColor(0);
                graphics.fillRect(mapcanvas.x, mapcanvas.y, mapcanvas.width + 1, mapcanvas.height);
                graphics.drawImage(mapcanvas.logo, (mapcanvas.width - mapcanvas.logo.getWidth()) / 2, (mapcanvas.height - mapcanvas.logo.getHeight()) / 2, 0);
                // The bar is two thirds of the logo's width and centred under it. With a 90 px
                // logo, k = 60, and at 40% the fill is (60-2)*40/100 = 23 px.
                int k = mapcanvas.logo.getWidth() * 2 / 3;
                int l = (mapcanvas.width - k) / 2;
                int i1 = (mapcanvas.height + mapcanvas.logo.getHeight()) / 2 + 10;
                graphics.setColor(0xffffff);
                graphics.fillRect(l, i1, k, 8);
                // The fill turns red only at exactly 100.
                graphics.setColor(j != 100 ? 0x2c9cd0 : 0xff0000);
                graphics.fillRect(l + 1, i1 + 1, ((k - 2) * j) / 100, 6);
                graphics.setColor(0xffffff);
                TextMetrics.drawText(graphics, mapcanvas.mapData.mapName + " - " + j + "%", mapcanvas.width >> 1, (i1 + 8) + 10, 1);
            }
            return;
        }
        // i and j are how far the view has moved since the buffer was drawn. Drawing the image
        // shifted back by that much shows the view's part of it. Right after renderBuffer they
        // equal cacheX and cacheY.
        int i = offsetX - bufferX;
        int j = offsetY - bufferY;
        g.drawImage(cachedImage, x - i, y - j, 0);

        Graphics graphics1 = g;
        MapCanvas mapcanvas1 = this;
        // The cursor cross is drawn as a white 4 px-wide outline, then a 2 px-wide cross in
        // iconColor inside it, so it stays visible on any background.
        graphics1.setColor(0xffffff);
        graphics1.fillRect(mapcanvas1.cursorX - 1, mapcanvas1.cursorY - 10, 4, 21);
        graphics1.fillRect(mapcanvas1.cursorX - 10, mapcanvas1.cursorY - 1, 21, 4);
        graphics1.setColor(MapCanvas.iconColor);
        graphics1.fillRect(mapcanvas1.cursorX, mapcanvas1.cursorY - 9, 2, 19);
        graphics1.fillRect(mapcanvas1.cursorX - 9, mapcanvas1.cursorY, 19, 2);

        Graphics g1 = g;
        MapCanvas mapcanvas2 = this;
        // The tooltip is anchored at worldX/worldY turned into widget pixels. For example, world
        // 6400 at zoom 3 gives 6400*8/128 = 400, minus offsetX.
        int xOnCanvas = (mapcanvas2.worldX << mapcanvas2.zoom >> 7) - mapcanvas2.offsetX;
        int yOnCanvas = (mapcanvas2.worldY << mapcanvas2.zoom >> 7) - mapcanvas2.offsetY;
        if(mapcanvas2.hoverLabel.length() > 0)
            MapOverlay.drawTooltip(mapcanvas2.hoverLabel, xOnCanvas, yOnCanvas, mapcanvas2.y, mapcanvas2.width, mapcanvas2.labelScrollX, g1);
        if(state == MapCanvas.STATE_SEARCHING && mapData.grid.searching)
        {
            // The same text is drawn in white at four 1 px offsets and then in colour 255 on top,
            // which outlines it. The percentage is currentStep*100/pointCount; for example, 250 of
            // 1000 gives 25%.
            g.setColor(0xffffff);
            TextMetrics.drawText(g, "searching ... " + mapData.grid.currentStep * 100 / mapData.pointCount + "%", 11, 10, 0);
            TextMetrics.drawText(g, "searching ... " + mapData.grid.currentStep * 100 / mapData.pointCount + "%", 9, 10, 0);
            TextMetrics.drawText(g, "searching ... " + mapData.grid.currentStep * 100 / mapData.pointCount + "%", 10, 11, 0);
            TextMetrics.drawText(g, "searching ... " + mapData.grid.currentStep * 100 / mapData.pointCount + "%", 10, 9, 0);
            g.setColor(255);
            TextMetrics.drawText(g, "searching ... " + mapData.grid.currentStep * 100 / mapData.pointCount + "%", 10, 10, 0);
        }
    }


    /**
     * Called each tick. It scrolls a long tooltip and, while routeActive is set, moves the
     * animation point 2 px along the current route leg and keeps the view centred on it.
     */
    public final void update()
    {
        // The label moves 1 px left per tick and restarts at width - 5 once it has fully left the
        // left edge. For example, a 300 px label wraps when labelScrollX reaches -300.
        if(labelScrolls)
        {
            labelScrollX--;
            if(labelScrollX <= -TextMetrics.getStringWidth(hoverLabel))
                labelScrollX = width - 5;
        }
        try
        {
            MapCanvas mapcanvas;
            if(!routeActive)
                return;
            // Once stepAnimation has gone past the last leg, routeIndex is -1. The animation then
            // stops, but the code below still centres the view one more time.
            if((mapcanvas = this).routeIndex < 0)
                mapcanvas.routeActive = false;
            else
            {
                int i = mapcanvas.animToX - mapcanvas.animFromX;
                int j;
                // A leg with no length is skipped at once by stepAnimation, and worldX/worldY are
                // left as they were.
                if((j = mapcanvas.animToY - mapcanvas.animFromY) == 0 && i == 0)
                    mapcanvas.stepAnimation();
                else
                {
                    // The axis with the larger change moves 2 px per tick, and the other axis is
                    // interpolated from it. For example, from (0,0) to (10,4) the steps give x =
                    // 2, 4, 6, 8, 10 and y = 0, 1, 2, 3, 4. The division is by the larger change,
                    // so it is not zero here.
                    if(Math.abs(i) > Math.abs(j))
                        if(mapcanvas.animToX > mapcanvas.animFromX)
                        {
                            mapcanvas.animX += 2;
                            mapcanvas.animY = mapcanvas.animFromY + ((mapcanvas.animX - mapcanvas.animFromX) * j) / i;
                            // A leg ends when the moving coordinate reaches or passes its target.
                            // stepAnimation then restarts the next leg exactly at its path node,
                            // so a 1 px overshoot on an odd-length leg does not build up.
                            if(mapcanvas.animX >= mapcanvas.animToX)
                                mapcanvas.stepAnimation();
                        } else
                        {
                            mapcanvas.animX -= 2;
                            mapcanvas.animY = mapcanvas.animFromY + ((mapcanvas.animX - mapcanvas.animFromX) * j) / i;
                            if(mapcanvas.animX <= mapcanvas.animToX)
                                mapcanvas.stepAnimation();
                        }
                    else
                    if(mapcanvas.animToY > mapcanvas.animFromY)
                    {
                        mapcanvas.animY += 2;
                        mapcanvas.animX = mapcanvas.animFromX + ((mapcanvas.animY - mapcanvas.animFromY) * i) / j;
                        if(mapcanvas.animY >= mapcanvas.animToY)
                            mapcanvas.stepAnimation();
                    } else
                    {
                        mapcanvas.animY -= 2;
                        mapcanvas.animX = mapcanvas.animFromX + ((mapcanvas.animY - mapcanvas.animFromY) * i) / j;
                        if(mapcanvas.animY <= mapcanvas.animToY)
                            mapcanvas.stepAnimation();
                    }
                    // worldX and worldY are turned back into world units so paint can anchor the
                    // tooltip at the moving point.
                    mapcanvas.worldX = (short)(mapcanvas.animX << 7 >> mapcanvas.zoom);
                    mapcanvas.worldY = (short)(mapcanvas.animY << 7 >> mapcanvas.zoom);
                }
            }
            // The view is centred on the animation point and the cursor is put at the widget
            // centre. renderBuffer redraws only when this moves the view out of the buffer.
            offsetX = animX - width / 2;
            offsetY = animY - height / 2;
            hitIndex = -1;
            cursorX = width / 2;
            cursorY = height / 2;
            renderBuffer(true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

//do cache, neu out phai cache
    public final void renderBuffer(boolean cached)
    {
        // Redraws the off-screen image around the current view. The layers are drawn in this
        // order, each covering the ones before: area polygons, street lines, one-way arrows,
        // street labels, place markers, then the route. The cached flag is only passed on to
        // collectEdges.
        try
        {
            // Nothing is redrawn while the whole view lies strictly inside the buffer and no
            // redraw was asked for. For example, with width 240, bufferX -240 and bufferWidth 720,
            // any offsetX from -239 to 239 reuses the image.
            if(offsetX > bufferX && offsetY > bufferY && offsetX + width < bufferX + bufferWidth && offsetY + height < bufferY + bufferHeight && !needsRedraw)
                return;
            Graphics g = cachedImage.getGraphics();
            g.setColor(MapCanvas.bgColor[themeIndex]);
            g.fillRect(0, 0, bufferWidth, bufferHeight);
            // The buffer is placed so the view sits in its middle, cacheX and cacheY in from its
            // corner.
            bufferX = offsetX - cacheX;
            bufferY = offsetY - cacheY;
            g.setColor(0);
            // After this translation, everything below draws straight in scaled-world pixel
            // coordinates.
            g.translate(-bufferX, -bufferY);

            Graphics g2 = g;
            MapCanvas mapcanvas = this;

            if(mapcanvas.showMesh)
            {
                new GraphicClip(g2.getClipWidth(), g2.getClipHeight(), g2.getClipX(), g2.getClipY());

                Point corners[] = new Point[4];
                corners[0] = new Point(0, 0);
                corners[1] = new Point(0, 0);
                corners[2] = new Point(0, 0);
                corners[3] = new Point(0, 0);
                // Each polygon has four entries in bounds. They are scaled to pixels and tested
                // against the clip, so polygons off the buffer are skipped.
                for(int i2 = 0; i2 < mapcanvas.mapData.triangulator.polygonCount; i2++)
                {
                    int j2 = mapcanvas.mapData.triangulator.bounds[0 + (i2 << 2)] << mapcanvas.zoom >> 7;
                    int k2 = mapcanvas.mapData.triangulator.bounds[1 + (i2 << 2)] << mapcanvas.zoom >> 7;
                    int l2 = mapcanvas.mapData.triangulator.bounds[2 + (i2 << 2)] << mapcanvas.zoom >> 7;
                    int i3 = mapcanvas.mapData.triangulator.bounds[3 + (i2 << 2)] << mapcanvas.zoom >> 7;
                    if(MapOverlay.intersectsClip(j2, k2, l2, i3, g2))
                    {
                        Graphics g1 = g2;
                        g1.setColor(mapcanvas.mapData.triangulator.polygonTags[i2]);
                        // polygon[i2] up to polygon[i2 + 1] is this polygon's range in triangles,
                        // with three point indices per triangle.
                        short firstIndex = mapcanvas.mapData.triangulator.polygon[i2];
                        short endIndex = mapcanvas.mapData.triangulator.polygon[i2 + 1];
                        for(int j3 = firstIndex; j3 < endIndex; j3 += 3)
                        {
                            g1.fillTriangle(mapcanvas.mapData.getScaledX(mapcanvas.mapData.triangulator.triangles[j3 + 0], mapcanvas.zoom), mapcanvas.mapData.getScaledY(mapcanvas.mapData.triangulator.triangles[j3 + 0], mapcanvas.zoom), mapcanvas.mapData.getScaledX(mapcanvas.mapData.triangulator.triangles[j3 + 1], mapcanvas.zoom), mapcanvas.mapData.getScaledY(mapcanvas.mapData.triangulator.triangles[j3 + 1], mapcanvas.zoom), mapcanvas.mapData.getScaledX(mapcanvas.mapData.triangulator.triangles[j3 + 2], mapcanvas.zoom), mapcanvas.mapData.getScaledY(mapcanvas.mapData.triangulator.triangles[j3 + 2], mapcanvas.zoom));
                        }

                    }
                }

            }

            Graphics graphics2 = g;
            MapCanvas thiz = this;
            // collectEdges fills resultEdges and resultCount for the buffer area. pickNearest and
            // drawLabels later reuse the same result, so it must be filled before they run.
            thiz.mapData.grid.collectEdges(thiz.bufferX, thiz.bufferY, thiz.bufferWidth, thiz.bufferHeight, thiz.zoom, cached);
            Graphics graphics = graphics2;
            MapCanvas mapcanvas2 = thiz;

            for(int k = 0; k < mapcanvas2.mapData.grid.resultCount; k++)
            {
                short edge = mapcanvas2.mapData.grid.resultEdges[k];
                // The line width is the road type's speedByType entry minus 2, where the type is
                // edgeFlags & 3 (for example, flags 6 gives type 2); types with a value of 2 or
                // less are not drawn. This local width hides the widget's width field inside the
                // loop.
                int width = mapcanvas2.mapData.grid.speedByType[mapcanvas2.mapData.grid.edgeFlags[edge] & 3] - 2;
                if (width > 0 )
                {
                    short a = mapcanvas2.mapData.grid.nodeA[edge];
                    short b = mapcanvas2.mapData.grid.nodeB[edge];
                    graphics.setColor(MapCanvas.colorbasestreet[themeIndex][mapcanvas2.mapData.grid.edgeFlags[edge] & 3]);
                    MapOverlay.drawThickLine(mapcanvas2.mapData.getScaledX(a, mapcanvas2.zoom), mapcanvas2.mapData.getScaledY(a, mapcanvas2.zoom), mapcanvas2.mapData.getScaledX(b, mapcanvas2.zoom), mapcanvas2.mapData.getScaledY(b, mapcanvas2.zoom), width, graphics);
                }
            }

            for(int k = 0; k < mapcanvas2.mapData.grid.resultCount; k++)
            {
                short edge = mapcanvas2.mapData.grid.resultEdges[k];
                int level;
                // Bits 2-3 of edgeFlags give the level, and only level 1 gets arrows; for example,
                // flags 6 has level 1. An edge whose ends fall on the same pixel gets no arrows.
                if((level = mapcanvas2.mapData.grid.edgeFlags[edge] >> 2 & 3) == 1)
                {
                    short p1 = mapcanvas2.mapData.grid.nodeA[edge];
                    short p2 = mapcanvas2.mapData.grid.nodeB[edge];
                    int x1 = mapcanvas2.mapData.getScaledX(p1, mapcanvas2.zoom);
                    int y1 = mapcanvas2.mapData.getScaledY(p1, mapcanvas2.zoom);
                    int x2 = mapcanvas2.mapData.getScaledX(p2, mapcanvas2.zoom);
                    int y2 = mapcanvas2.mapData.getScaledY(p2, mapcanvas2.zoom);
                    if(x1 != x2 || y1 != y2)
                        MapOverlay.drawArrows(x1, y1, x2, y2, graphics);
                }
            }

            drawLabels(graphics);
// draw icons
            drawMarkers(g);

// draw route
            drawRoute(g);
            // The translation is undone so the image's graphics are back at the origin.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            // needsRedraw is cleared only after a complete draw. If an exception occurs it stays
            // set, and the next call draws again.
            needsRedraw = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void savePlace(String name, String address)
    {
        // The user place is stored at the cursor's world position. Its index is kept in
        // selectedUserPlace so it is drawn and hit-tested as the selected user place.
        selectedUserPlace = mapData.layer.addUserPlace(name, address, (short)(offsetX + cursorX << 7 >> zoom), (short)(offsetY + cursorY << 7 >> zoom));
        needsRedraw = true;
        renderBuffer(true);
    }

    /**
     * Changes the zoom while keeping the world point under (screenX, screenY) at the same screen
     * spot. Example, zoom 2 to 3 with offsetX 100 and screenX 120: the world value is 220<<7>>2 =
     * 7040, the new pixel is 7040<<3>>7 = 440, and offsetX becomes 440 - 120 = 320.
     */
    private void setZoomAt(int newzoom, int screenX, int screenY)
    {
        int l = offsetX + screenX << 7 >> zoom;
        int worldYcenter = offsetY + screenY << 7 >> zoom;
        zoom = newzoom;
        int i = l << zoom >> 7;
        int j = worldYcenter << zoom >> 7;
        offsetX = i - screenX;
        offsetY = j - screenY;
        // With bufferX equal to offsetX, the view is no longer strictly inside the buffer;
        // together with needsRedraw below, this makes renderBuffer draw.
        bufferX = offsetX;
        bufferY = offsetY;
        // Speeds and map bounds depend on zoom, so they are updated before clamping and drawing:
        // street widths come from speedByType, and clampView reads mapWidth and mapHeight.
        mapData.grid.setSpeedProfile(zoom);
        updateBounds();
        clampView();
        needsRedraw = true;
        renderBuffer(true);
    }

    /**
     * Moves the view, keeps it within clampView's limits and redraws if needed. At moveStep 4 or
     * more it passes false, so fast panning draws with that flag until the key is released.
     */
    private void pan(int dx, int dy)
    {
        offsetX += dx;
        offsetY += dy;
        clampView();
        if(moveStep >= 4)
            renderBuffer(false);
        else
            renderBuffer(true);
    }

    /**
     * Moves the cursor but keeps it at least 10 px inside the widget. When it would cross that
     * margin it stays on the margin and the view pans by the same step, so the map scrolls under a
     * still cursor.
     */
    private void moveCursor(int dx, int dy)
    {
        cursorX += dx;
        cursorY += dy;
        if(cursorX < 10)
        {
            cursorX = 10;
            pan(dx, dy);
        }
        if(cursorY < 10)
        {
            cursorY = 10;
            pan(dx, dy);
        }
        if(cursorX > width - 10)
        {
            cursorX = width - 10;
            pan(dx, dy);
        }
        if(cursorY > height - 10)
        {
            cursorY = height - 10;
            pan(dx, dy);
        }
    }

    /**
     * Keeps the view over the map. A map narrower or shorter than the widget is centred on that
     * axis; otherwise the view may go at most 10 px past the map's edges. The horizontal
     * correction is kept in dy and the vertical one in dx, and each is then added to its own
     * offset.
     */
    private void clampView()
    {
        MapCanvas mapcanvas = this;

        int dx = 0;
        int dy = 0;
        int cx = 0;
        int cy = 0;

        if(mapcanvas.mapWidth < mapcanvas.width)
        {
            dy = -mapcanvas.offsetX - (mapcanvas.width - (MapGeometry.width << mapcanvas.zoom >> 7) >> 1);
        } else
        if(mapcanvas.offsetX < -10)
        {
            dy = -mapcanvas.offsetX - 10;
        } else
        if(mapcanvas.offsetX + mapcanvas.width > mapcanvas.mapWidth + 10)
        {
            // Puts the right edge of the view 10 px past the map's right edge, so the new offsetX
            // is mapWidth - width + 10.
            dy = -(mapcanvas.offsetX + mapcanvas.width - mapcanvas.mapWidth) + 10;
        }
        if(mapcanvas.mapHeight < mapcanvas.height)
        {
            // Centres the map vertically. For example, height 320 and a map 312 px tall give
            // offsetY = -(320 - 312)/2 = -4.
            dx = -mapcanvas.offsetY - (mapcanvas.height - (MapGeometry.height << mapcanvas.zoom >> 7) >> 1);
        } else
        if(mapcanvas.offsetY < -10)
        {
            dx = -mapcanvas.offsetY - 10;
        } else
        if(mapcanvas.offsetY + mapcanvas.height > mapcanvas.mapHeight + 10)
        {
            dx = -(mapcanvas.offsetY + mapcanvas.height - mapcanvas.mapHeight) + 10;
        }
        mapcanvas.offsetX += dy;
        mapcanvas.offsetY += dx;
    }

    /**
     * mapWidth and mapHeight are the map's size in pixels at the current zoom; for example, 20000
     * world units at zoom 1 give 20000*2/128 = 312 px. clampView needs them updated after every
     * zoom change or load.
     */
    private void updateBounds()
    {
        MapCanvas mapcanvas = this;
        mapcanvas.mapWidth = MapGeometry.width << mapcanvas.zoom >> 7;
        mapcanvas.mapHeight = MapGeometry.height << mapcanvas.zoom >> 7;
    }

    /**
     * Does one of two jobs, chosen by state. In STATE_IDLE it loads the map file named by
     * mapData.mapName; in STATE_SEARCHING it runs the route search; in any other state it returns.
     * It runs on threads started by openMap and startSearch, and refreshMap calls it directly.
     */
    public final void run()
    {
        if(state == STATE_IDLE)
        {
            MapCanvas mapcanvas = this;
            String s = "/" + mapcanvas.mapData.mapName;
            ByteReader reader = null;
            try
            {
                // The resource is first passed to Decompressor. An IOException makes it fall back
                // to reading the bytes as they are. If neither works, reader stays null, nothing
                // is loaded and the loading screen stays up.
                reader = new ByteReader(Decompressor.decompress(StringUtil.readResource(s)));
                System.gc();
            }
            catch(IOException ioexception)
            {
                try
                {
                    reader = new ByteReader(StringUtil.readResource(s));
                }
                catch(Exception exception3)
                {
                    System.out.println("error open file");
                }
            }
            System.gc();
            if(reader != null)
            {
                try
                {
                    // The file must start with 8405 or loading stops. After each section a 1234
                    // marker is checked, and a mismatch closes the reader and returns with the
                    // state still STATE_IDLE.
                    if(reader.readShort() != 8405)
                    {
                        reader.close();
                        return;
                    }
                    mapcanvas.loadProgress = 0;
                    String s2 = reader.readUTF();
                    System.out.println("map name : " + s2);
                    // The header order is: width, height, edgeCount, pointCount, grid.nodeCount
                    // (which the edge loop below uses as its count), the number of names, the
                    // number of polygons, and one short that is skipped.
                    MapGeometry.width = reader.readShort();
                    MapGeometry.height = reader.readShort();
                    mapcanvas.mapData.edgeCount = reader.readShort();
                    mapcanvas.mapData.pointCount = reader.readShort();
                    mapcanvas.mapData.grid.nodeCount = reader.readShort();
                    mapcanvas.mapData.grid.idCount = reader.readShort();
                    short nway = reader.readShort();
                    reader.readShort();
                    // The width and height read from the header are replaced by 20000 for both,
                    // and updateBounds and clampView work from these fixed values.
                    MapGeometry.width = 20000;
                    MapGeometry.height = 20000;
                    System.out.println("width : " + MapGeometry.width + " height : " + MapGeometry.height+"Header: " + mapcanvas.mapData.mapName + " np:" + mapcanvas.mapData.pointCount + " nl:" + mapcanvas.mapData.grid.nodeCount + " nw:" + mapcanvas.mapData.grid.idCount + " nply:" + nway);
                    mapcanvas.loadProgress = 20;
                    mapcanvas.mapData.xs = new short[mapcanvas.mapData.pointCount];
                    mapcanvas.mapData.ys = new short[mapcanvas.mapData.pointCount];
                    // The point arrays are sized from pointCount, and the grid's arrays by
                    // allocate, before any section is read into them.
                    mapcanvas.mapData.grid.allocate();
                    if(reader.readShort() != 1234)
                    {
                        reader.close();
                        System.out.println("test1...error");
                        return;
                    }
                    // Four ints between the first marker and the point list are read and ignored.
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    int i;

                    for(i = 0; i < mapcanvas.mapData.pointCount; i++)
                    {
                        mapcanvas.mapData.xs[i] = reader.readShort();
                        mapcanvas.mapData.ys[i] = reader.readShort();
                    }
                    if(reader.readShort() != 1234)
                    {
                        reader.close();
                        System.out.println("test2...error");
                        return;
                    }
                    System.gc();

                    // Each street edge is two point indices (nodeA, nodeB) and one flag byte. The
                    // low two bits of the flag are the road type used for width and colour, and
                    // bits 2-3 are the arrow level.
                    for(i = 0; i < mapcanvas.mapData.grid.nodeCount; i++)
                    {
                        mapcanvas.mapData.grid.nodeA[i] = reader.readShort();
                        mapcanvas.mapData.grid.nodeB[i] = reader.readShort();
                        mapcanvas.mapData.grid.edgeFlags[i] = reader.readByte();
                    }

                    mapcanvas.loadProgress = 40;
                    short i1 = reader.readShort();
                    System.out.println("temp : " + i1);
                    if(i1 != 1234)
                    {
                        reader.close();
                        System.out.println("test3...error");
                        return;
                    }
                    // Each name is read with the index of one of its edges. Writing nodeCount
                    // after the last entry gives the list a closing bound, and the last name read
                    // is then replaced by an empty string.
                    for(i = 0; i < mapcanvas.mapData.grid.idCount; i++)
                    {
                        mapcanvas.mapData.grid.names[i] = reader.readUTF();
                        mapcanvas.mapData.grid.sortedIds[i] = reader.readShort();
                    }

                    mapcanvas.mapData.grid.sortedIds[i] = mapcanvas.mapData.grid.nodeCount;
                    if(i > 0)
                        mapcanvas.mapData.grid.names[i - 1] = "";
                    if(reader.readShort() != 1234)
                    {
                        reader.close();
                        System.out.println("test4...error");
                        return;
                    }
                    mapcanvas.loadProgress = 60;
                    mapcanvas.mapData.triangulator.polygonCount = 0;

                    for(i = 0; i < nway; i++)
                    {
                        // Colour bytes go through StringUtil.toUnsigned before being shifted into
                        // 0xRRGGBB; for example, 0x12, 0x34, 0x56 give 0x123456.
                        int cr = StringUtil.toUnsigned(reader.readByte());
                        int cg = StringUtil.toUnsigned(reader.readByte());
                        int cb = StringUtil.toUnsigned(reader.readByte());
                        short pc = reader.readShort();
                        short ai[] = new short[pc];
                        reader.readShorts(ai);
                        mapcanvas.mapData.triangulator.addPolygon(ai, cr << 16 | cg << 8 | cb);

                    }

                    if(reader.readShort() != 1234)
                    {
                        reader.close();
                        System.out.println("test5...error");
                        return;
                    }

                    if(reader.readShort() != 1234)
                    {
                        reader.close();
                        System.out.println("test6...error");
                        return;
                    }
                    // The map file is closed before the places file is read; the second close
                    // further down is on the same reader.
                    reader.close();
                    mapcanvas.loadProgress = 80;
                    // Places are loaded before buildGrid, and the grid is built only after every
                    // edge has been read.
                    mapcanvas.mapData.layer = new PlaceStore(mapcanvas.mapData, mapcanvas.mapData.placesFile);
                    mapcanvas.mapData.layer.loadAllCategories();

                    mapcanvas.loadProgress = 85;
                    mapcanvas.mapData.grid.buildGrid();
                    reader.close();
                    mapcanvas.loadProgress = 90;
                    // Bounds, speeds and clamping depend on the zoom restored by setup, and the
                    // first renderBuffer needs all of them. layoutPanels on the owner runs before
                    // the state switch, so keys stay ignored until it has finished.
                    mapcanvas.updateBounds();
                    mapcanvas.mapData.grid.setSpeedProfile(mapcanvas.zoom);
                    mapcanvas.clampView();
                    mapcanvas.loadProgress = 95;
                    mapcanvas.needsRedraw = true;
                    mapcanvas.renderBuffer(true);
                    mapcanvas.loadProgress = 98;
                    ((HanoiMenu) mapcanvas.owner).layoutPanels();
                    mapcanvas.loadProgress = 99;
                    // Switching to STATE_READY ends the loading screen and lets keys through;
                    // owner.busy is cleared after that.
                    mapcanvas.state = MapCanvas.STATE_READY;
                    mapcanvas.owner.busy = false;
                }
                catch(Exception exception1)
                {
                    // Any failure while parsing ends the thread silently, with the state still
                    // STATE_IDLE.
                    return;
                }
                return;
            }
            else return;
        }
        if(state == STATE_SEARCHING)
        {
            // findPath runs on this thread. paint shows its progress while grid.searching is set,
            // and renderBuffer then draws the finished path. The state stays STATE_SEARCHING
            // afterwards.
            mapData.grid.findPath(startEdge, endEdge, startX, startY, endX, endY);
            needsRedraw = true;
            renderBuffer(true);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Sets hoverLabel and hitIndex for whatever is under the cursor. A place found by
     * hitTestCursor comes first; otherwise it takes the first street edge in the last collectEdges
     * result that lies within 1120 >> zoom world units, for example 140 at zoom 3.
     */
    private void pickNearest()
    {
        if(!hitTestCursor())
        {
            MapCanvas mapcanvas = this;
            int i = mapcanvas.cursorX + mapcanvas.offsetX;
            int j = mapcanvas.cursorY + mapcanvas.offsetY;
            mapcanvas.labelScrollX = 0;
            // The range is compared against k*k, so segmentPointDistance's result is treated as a
            // squared distance. The loop stops at the first edge in range in resultEdges order,
            // which is not always the nearest one.
            int k = 1120 >> mapcanvas.zoom;
            int l = k * k;
            int i1 = i << 7 >> mapcanvas.zoom;
            int j1 = j << 7 >> mapcanvas.zoom;
            int k1;
            for(k1 = 0; k1 < mapcanvas.mapData.grid.resultCount; k1++)
            {
                short edge=mapcanvas.mapData.grid.resultEdges[k1];
                short k2 = mapcanvas.mapData.grid.nodeA[edge];
                short l2 = mapcanvas.mapData.grid.nodeB[edge];
                int l1;
                if((l1 = Util.segmentPointDistance(mapcanvas.mapData.getX(k2), mapcanvas.mapData.getY(k2), mapcanvas.mapData.getX(l2), mapcanvas.mapData.getY(l2), i1, j1)) <= l)
                {
                    // worldX and worldY take Util.intersectX and intersectY as left by that
                    // segmentPointDistance call, giving the tooltip's point on the street.
                    mapcanvas.worldX = (short)Util.intersectX;
                    mapcanvas.worldY = (short)Util.intersectY;
                    // grid.indexOf maps the edge to its entry in grid.names.
                    short i2 = mapcanvas.mapData.grid.indexOf(edge);
                    mapcanvas.hoverLabel = mapcanvas.mapData.grid.names[i2];
                    mapcanvas.hitIndex = edge;
                    break;
                }
            }
            // When no edge is in range, both the label and the hit are cleared.
            if(k1 >= mapcanvas.mapData.grid.resultCount)
            {
                mapcanvas.hoverLabel = "";
                mapcanvas.hitIndex = -1;
            }

        }
        // A label wider than width - 10 px scrolls in update; shorter labels stay still.
        if(TextMetrics.getStringWidth(hoverLabel) > width - 10)
            labelScrolls = true;
        else
            labelScrolls = false;
    }

    /**
     * Checks the cursor against markers within 7 px on each axis (a 15 × 15 px box), in this
     * order: shown places, user places, search results, then the selected user place. The first
     * hit sets hoverLabel, worldX and worldY and returns true.
     */
    private boolean hitTestCursor()
    {
        MapCanvas mapcanvas = this;
        for(int i = 0; i < mapcanvas.mapData.layer.placeCount; i++)
        {
            // District places and places of unticked categories cannot be hit, as drawMarkers does
            // not show them. Places hidden because another place took their cell can still be hit.
            if(mapcanvas.mapData.layer.placeCategories[i] == PlaceStore.districtCategory)
                continue;
            if(!PlaceStore.categoryLoaded[mapcanvas.mapData.layer.placeCategories[i]])
                continue;
            int k1 = mapcanvas.mapData.getScaledX(mapcanvas.mapData.layer.placeValues[i], mapcanvas.zoom) - mapcanvas.offsetX;
            int i2 = mapcanvas.mapData.getScaledY(mapcanvas.mapData.layer.placeValues[i], mapcanvas.zoom) - mapcanvas.offsetY;
            if(Math.abs(mapcanvas.cursorX - k1) <= 7 && Math.abs(mapcanvas.cursorY - i2) <= 7)
            {
                // Outside the default language the category name goes before the place name; in
                // the default language it goes after.
                if(UiStrings.language != UiStrings.defaultLanguage)
                    mapcanvas.hoverLabel = PlaceStore.placeNamesFull[UiStrings.language][mapcanvas.mapData.layer.placeCategories[i] ] + " " + mapcanvas.mapData.layer.placeNames[i];
                else
                    mapcanvas.hoverLabel = mapcanvas.mapData.layer.placeNames[i] + " " + PlaceStore.placeNamesFull[UiStrings.language][mapcanvas.mapData.layer.placeCategories[i] ];
                mapcanvas.worldX = (short)mapcanvas.mapData.getX(mapcanvas.mapData.layer.placeValues[i]);
                mapcanvas.worldY = (short)mapcanvas.mapData.getY(mapcanvas.mapData.layer.placeValues[i]);
                return true;
            }
        }


        // User places are shown and can be hit only while category 0 is ticked.
        if(PlaceStore.categoryLoaded[0])
        {
            for(int l = 0; l < mapcanvas.mapData.layer.userPlaceCount; l++)
            {
                int j1 = (mapcanvas.mapData.layer.userPlaceX[l] << mapcanvas.zoom >> 7) - mapcanvas.offsetX;
                int j2 = (mapcanvas.mapData.layer.userPlaceY[l] << mapcanvas.zoom >> 7) - mapcanvas.offsetY;
                if(Math.abs(mapcanvas.cursorX - j1) <= 7 && Math.abs(mapcanvas.cursorY - j2) <= 7)
                {
                    mapcanvas.hoverLabel = mapcanvas.mapData.layer.userPlaceNames[l] + " - " + mapcanvas.mapData.layer.userPlaceAddresses[l];
                    mapcanvas.worldX = mapcanvas.mapData.layer.userPlaceX[l];
                    mapcanvas.worldY = mapcanvas.mapData.layer.userPlaceY[l];
                    return true;
                }
            }
        }
        // Search results are tested whether or not their category is ticked, because drawMarkers
        // always draws them.
        if(mapcanvas.selectedIndices != null)
        {
            for(int i1 = 0; i1 < mapcanvas.selectedIndices.length; i1++)
            {
                int k2 = mapcanvas.mapData.getScaledX(mapcanvas.mapData.layer.placeValues[mapcanvas.selectedIndices[i1]], mapcanvas.zoom) - mapcanvas.offsetX;
                int l2 = mapcanvas.mapData.getScaledY(mapcanvas.mapData.layer.placeValues[mapcanvas.selectedIndices[i1]], mapcanvas.zoom) - mapcanvas.offsetY;
                if(Math.abs(mapcanvas.cursorX - k2) <= 7 && Math.abs(mapcanvas.cursorY - l2) <= 7)
                {
                    if(UiStrings.language != UiStrings.defaultLanguage)
                        mapcanvas.hoverLabel = PlaceStore.placeNamesFull[UiStrings.language]
                            [mapcanvas.mapData.layer.placeCategories[mapcanvas.selectedIndices[i1]]] + " " + mapcanvas.mapData.layer.placeNames[mapcanvas.selectedIndices[i1]];
                    else
                        mapcanvas.hoverLabel = mapcanvas.mapData.layer.placeNames[mapcanvas.selectedIndices[i1]] + " " + PlaceStore.placeNamesFull[UiStrings.language][mapcanvas.mapData.layer.placeCategories[mapcanvas.selectedIndices[i1]]];
                    mapcanvas.worldX = (short)mapcanvas.mapData.getX(mapcanvas.mapData.layer.placeValues[mapcanvas.selectedIndices[i1]]);
                    mapcanvas.worldY = (short)mapcanvas.mapData.getY(mapcanvas.mapData.layer.placeValues[mapcanvas.selectedIndices[i1]]);
                    return true;
                }
            }

        }
        try
        {
            // This last check returns false itself when the selected user place is not under the
            // cursor. An index outside the user place arrays ends in the catch and also gives
            // false.
            if(mapcanvas.selectedUserPlace != -1)
            {
                int j2 = (mapcanvas.mapData.layer.userPlaceX[mapcanvas.selectedUserPlace] << mapcanvas.zoom >> 7) - mapcanvas.offsetX;
                int i3 = (mapcanvas.mapData.layer.userPlaceY[mapcanvas.selectedUserPlace] << mapcanvas.zoom >> 7) - mapcanvas.offsetY;
                if(Math.abs(mapcanvas.cursorX - j2) <= 7 && Math.abs(mapcanvas.cursorY - i3) <= 7)
                {
                    mapcanvas.hoverLabel = mapcanvas.mapData.layer.userPlaceNames[mapcanvas.selectedUserPlace] + " - " + mapcanvas.mapData.layer.userPlaceAddresses[mapcanvas.selectedUserPlace];
                    mapcanvas.worldX = mapcanvas.mapData.layer.userPlaceX[mapcanvas.selectedUserPlace];
                    mapcanvas.worldY = mapcanvas.mapData.layer.userPlaceY[mapcanvas.selectedUserPlace];
                    return true;
                } else
                {
                    return false;
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Sets the route start to the edge under the cursor from pickNearest, or to the nearest edge
     * of the whole map when there is none. Once start and end both exist, the search starts on a
     * new thread, so the render below can run before the path is ready; run() redraws again when
     * findPath ends.
     */
    public final void setStart()
    {
        MapCanvas mapcanvas = this;
        if(mapcanvas.hitIndex == -1)
            mapcanvas.findNearestEdge();
        if(mapcanvas.hitIndex != -1)
        {
            mapcanvas.startEdge = mapcanvas.hitIndex;
            mapcanvas.startX = mapcanvas.worldX;
            mapcanvas.startY = mapcanvas.worldY;
        }
        if(mapcanvas.startEdge != -1 && mapcanvas.endEdge != -1)
            mapcanvas.startSearch();
        mapcanvas.needsRedraw = true;
        mapcanvas.renderBuffer(true);
        if(mapcanvas.startEdge != -1 && mapcanvas.endEdge != -1)
            mapcanvas.routeSet = true;
    }

    /**
     * Works like setStart, but for the destination. The two share hitIndex, worldX and worldY, so
     * each should follow a fresh pick of the cursor position.
     */
    public final void setEnd()
    {
        MapCanvas mapcanvas = this;
        if(mapcanvas.hitIndex == -1)
            mapcanvas.findNearestEdge();
        if(mapcanvas.hitIndex != -1)
        {
            mapcanvas.endEdge = mapcanvas.hitIndex;
            mapcanvas.endX = mapcanvas.worldX;
            mapcanvas.endY = mapcanvas.worldY;
        }
        if(mapcanvas.startEdge != -1 && mapcanvas.endEdge != -1)
            mapcanvas.startSearch();
        mapcanvas.needsRedraw = true;
        mapcanvas.renderBuffer(true);
        if(mapcanvas.startEdge != -1 && mapcanvas.endEdge != -1)
            mapcanvas.routeSet = true;
    }

    /**
     * Checks every edge of the map, not only the visible ones, and keeps the first with the
     * smallest distance (strict <). hitIndex stays -1 only when the map has no edges.
     */
    private void findNearestEdge()
    {
        MapCanvas mapcanvas = this;
        int i = Integer.MAX_VALUE;
        int j = mapcanvas.offsetX + mapcanvas.cursorX;
        int k = mapcanvas.offsetY + mapcanvas.cursorY;
        int l = j << 7 >> mapcanvas.zoom;
        int i1 = k << 7 >> mapcanvas.zoom;
        for(short edge = 0; edge < mapcanvas.mapData.grid.nodeCount; edge++)
        {
            short a = mapcanvas.mapData.grid.nodeA[edge];
            short b = mapcanvas.mapData.grid.nodeB[edge];
            int k1;
            if((k1 = Util.segmentPointDistance(mapcanvas.mapData.getX(a), mapcanvas.mapData.getY(a), mapcanvas.mapData.getX(b), mapcanvas.mapData.getY(b), l, i1)) < i)
            {
                i = k1;
                mapcanvas.worldX = (short)Util.intersectX;
                mapcanvas.worldY = (short)Util.intersectY;
                mapcanvas.hitIndex = edge;
            }
        }

    }

    /**
     * The state is set before the thread starts so that run() takes the search branch.
     */
    private void startSearch()
    {
        state = MapCanvas.STATE_SEARCHING;
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Resets the endpoints and the selections. grid.path is kept, but drawRoute draws nothing
     * unless both edges are set.
     */
    public final void clearRoute()
    {
        MapCanvas mapcanvas = this;
        mapcanvas.endY = -1;
        mapcanvas.endX = -1;
        mapcanvas.startY = -1;
        mapcanvas.startX = -1;
        mapcanvas.endEdge = -1;
        mapcanvas.startEdge = -1;
        mapcanvas.selectedIndices = null;
        mapcanvas.selectedUserPlace = -1;
        mapcanvas.routeSet = false;
        mapcanvas.needsRedraw = true;
        mapcanvas.renderBuffer(true);
    }

    /**
     * Finds names by reference (==), so s must be the very String object taken from grid.names; an
     * equal but separate string matches nothing. Each match centres the view on the midpoint of
     * the edge that sortedIds gives for that name, zooms to 5 and labels the cursor.
     */
    public final void selectByName(String s)
    {
        MapCanvas mapcanvas = this;
        for(int i = 0; i < mapcanvas.mapData.grid.idCount; i++)
            if(mapcanvas.mapData.grid.names[i] == s)
            {
                short a = mapcanvas.mapData.grid.nodeA[mapcanvas.mapData.grid.sortedIds[i]];
                short b = mapcanvas.mapData.grid.nodeB[mapcanvas.mapData.grid.sortedIds[i]];
                mapcanvas.centerOn((mapcanvas.mapData.getX(a) + mapcanvas.mapData.getX(b)) / 2, (mapcanvas.mapData.getY(a) + mapcanvas.mapData.getY(b)) / 2);
                // centerOn put the point under the cursor in the middle of the widget, and
                // setZoomAt keeps it there while zooming and redraws.
                mapcanvas.setZoomAt(5, mapcanvas.cursorX, mapcanvas.cursorY);
                mapcanvas.worldX = (short)(mapcanvas.cursorX + mapcanvas.offsetX << 7 >> mapcanvas.zoom);
                mapcanvas.worldY = (short)(mapcanvas.cursorY + mapcanvas.offsetY << 7 >> mapcanvas.zoom);
                mapcanvas.hoverLabel = s;
            }

    }

    /**
     * For type 0 it looks for a user place called name. Otherwise it marks every place of that
     * category and name as a search result and centres on the one nearest the cursor. Names are
     * compared by reference, so name must come from the same arrays.
     */
    public final void selectByType(String name, int type)
    {
        int i = Integer.MAX_VALUE;
        int j = -1;
        MapCanvas thiz = this;

        int l = thiz.offsetX + thiz.cursorX;
        int i1 = thiz.offsetY + thiz.cursorY;
        int j1 = l << 7 >> thiz.zoom;
        int k1 = i1 << 7 >> thiz.zoom;
        // If no user place matches, type 0 falls through to the place search below.
        if(type == 0)
        {
            for(int j2 = 0; j2 < thiz.mapData.layer.userPlaceCount; j2++)
            {
                if(name != thiz.mapData.layer.userPlaceNames[j2])
                    continue;
                thiz.centerOn(thiz.mapData.layer.userPlaceX[j2], thiz.mapData.layer.userPlaceY[j2]);
                thiz.pickNearest();
                thiz.setZoomAt(5, thiz.cursorX, thiz.cursorY);
                thiz.selectedUserPlace = j2;
                thiz.hoverLabel = name;
                return;
            }

        }
        // Sized for every place first, then cut down below to the number of matches.
        thiz.selectedIndices = new int[thiz.mapData.layer.placeCount];

        int i2 = 0;
        for(int i3 = 0; i3 < thiz.mapData.layer.placeCount; i3++)
        {
            if(thiz.mapData.layer.placeCategories[i3] != type || thiz.mapData.layer.placeNames[i3] != name)
                continue;
            thiz.selectedIndices[i2++] = i3;
            // Distances are squared and in world units. The strict < keeps the first of several
            // equally near matches.
            int l2 = Util.squaredDistance(j1, k1, thiz.mapData.getX(thiz.mapData.layer.placeValues[i3]), thiz.mapData.getY(thiz.mapData.layer.placeValues[i3]));
            System.out.println("xm : " + j1 + " ym : " + k1 + " pointx : " + thiz.mapData.xs[thiz.mapData.layer.placeValues[i3]] + " point y : " + thiz.mapData.ys[thiz.mapData.layer.placeValues[i3]]);
            if(l2 < i)
            {
                i = l2;
                j = i3;
            }
        }
        if(j != -1)
        {
            // Only the i2 matches are kept, so no unused slot marks place 0.
            int found[] = new int[i2];
            System.arraycopy(thiz.selectedIndices, 0, found, 0, i2);
            thiz.selectedIndices = found;
            // pickNearest runs before setZoomAt, and its label is then replaced below. worldX and
            // worldY end up at the world point of the centred cursor.
            thiz.centerOn(thiz.mapData.getX(thiz.mapData.layer.placeValues[j]), thiz.mapData.getY(thiz.mapData.layer.placeValues[j]));
            thiz.pickNearest();
            thiz.setZoomAt(5, thiz.cursorX, thiz.cursorY);
            if(UiStrings.language != UiStrings.defaultLanguage)
                thiz.hoverLabel = PlaceStore.placeNamesFull[UiStrings.language][type] + " " + name;
            else
                thiz.hoverLabel = name + " " + PlaceStore.placeNamesFull[UiStrings.language][type];
            thiz.worldX = (short)(thiz.cursorX + thiz.offsetX << 7 >> thiz.zoom);
            thiz.worldY = (short)(thiz.cursorY + thiz.offsetY << 7 >> thiz.zoom);
        } else
        {
            // With no match the selection is cleared and the view is left unchanged.
            thiz.selectedIndices = null;
        }
    }

    /**
     * Takes world coordinates, puts them at the widget's centre with the cursor there, and clears
     * the hover state. It neither clamps nor redraws, so callers follow it with setZoomAt.
     */
    private void centerOn(int i, int j)
    {
        MapCanvas mapcanvas = this;
        i = i << mapcanvas.zoom >> 7;
        j = j << mapcanvas.zoom >> 7;
        mapcanvas.offsetX = i - mapcanvas.width / 2;
        mapcanvas.offsetY = j - mapcanvas.height / 2;
        mapcanvas.hitIndex = -1;
        mapcanvas.hoverLabel = "";
        mapcanvas.cursorX = mapcanvas.width / 2;
        mapcanvas.cursorY = mapcanvas.height / 2;
    }

    /**
     * Prepares the route animation that update then plays. It returns without any change when no
     * path exists.
     */
    public final void startAnimation()
    {
        try
        {
            MapCanvas mapcanvas;
            if((mapcanvas = this).mapData.grid.path == null)
                return;
            // routeEdges holds one edge per leg, from index pathLength (the start edge) down to 0
            // (the end edge); legs in between use findEdge on consecutive path nodes. The path is
            // walked from its high end down to path[0]: for example, with pathLength 2 the legs
            // are start → path[1] → path[0] → end.
            mapcanvas.mapData.grid.routeEdges = new short[mapcanvas.mapData.grid.pathLength + 1];
            for(int i = mapcanvas.mapData.grid.pathLength; i >= 0; i--)
            {
                mapcanvas.mapData.grid.routeEdges[i] = 0;
                if(i == mapcanvas.mapData.grid.pathLength)
                    mapcanvas.mapData.grid.routeEdges[i] = (short)mapcanvas.startEdge;
                else
                if(i == 0)
                    mapcanvas.mapData.grid.routeEdges[i] = (short)mapcanvas.endEdge;
                else
                    mapcanvas.mapData.grid.routeEdges[i] = mapcanvas.mapData.grid.findEdge(mapcanvas.mapData.grid.path[i], mapcanvas.mapData.grid.path[i - 1]);
            }

            mapcanvas.routeIndex = mapcanvas.mapData.grid.pathLength;
            // The animation begins at the start point in pixels. Its first target is
            // path[routeIndex - 1], or the end point directly when the path has no nodes.
            mapcanvas.animX = mapcanvas.animFromX = mapcanvas.startX << mapcanvas.zoom >> 7;
            mapcanvas.animY = mapcanvas.animFromY = mapcanvas.startY << mapcanvas.zoom >> 7;
            if(mapcanvas.routeIndex == 0)
            {
                mapcanvas.animToX = mapcanvas.endX << mapcanvas.zoom >> 7;
                mapcanvas.animToY = mapcanvas.endY << mapcanvas.zoom >> 7;
            } else
            {
                mapcanvas.animToX = mapcanvas.mapData.getScaledX(mapcanvas.mapData.grid.path[mapcanvas.routeIndex - 1], mapcanvas.zoom);
                mapcanvas.animToY = mapcanvas.mapData.getScaledY(mapcanvas.mapData.grid.path[mapcanvas.routeIndex - 1], mapcanvas.zoom);
            }
            // The name shown during each leg is taken from the edge in routeEdges for that leg.
            mapcanvas.labelIndex = mapcanvas.mapData.grid.indexOf(mapcanvas.mapData.grid.routeEdges[mapcanvas.routeIndex]);
            mapcanvas.hoverLabel = mapcanvas.mapData.grid.names[mapcanvas.labelIndex];
            mapcanvas.routeActive = true;
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Moves on to the next leg. The new leg starts exactly at its path node and aims at the next
     * node, or at the end point for leg 0. At -1 it returns, and update stops the animation on its
     * next tick.
     */
    private void stepAnimation()
    {
        MapCanvas mapcanvas = this;
        mapcanvas.routeIndex--;
        if(mapcanvas.routeIndex == -1)
            return;

        short nameIndex = mapcanvas.mapData.grid.indexOf(mapcanvas.mapData.grid.routeEdges[mapcanvas.routeIndex]);
        mapcanvas.hoverLabel = mapcanvas.mapData.grid.names[nameIndex];
        mapcanvas.animX = mapcanvas.animFromX = mapcanvas.mapData.getScaledX(mapcanvas.mapData.grid.path[mapcanvas.routeIndex], mapcanvas.zoom);
        mapcanvas.animY = mapcanvas.animFromY = mapcanvas.mapData.getScaledY(mapcanvas.mapData.grid.path[mapcanvas.routeIndex], mapcanvas.zoom);
        if(mapcanvas.routeIndex > 0)
        {
            mapcanvas.animToX = mapcanvas.mapData.getScaledX(mapcanvas.mapData.grid.path[mapcanvas.routeIndex - 1], mapcanvas.zoom);
            mapcanvas.animToY = mapcanvas.mapData.getScaledY(mapcanvas.mapData.grid.path[mapcanvas.routeIndex - 1], mapcanvas.zoom);
        } else
        {
            mapcanvas.animToX = mapcanvas.endX << mapcanvas.zoom >> 7;
            mapcanvas.animToY = mapcanvas.endY << mapcanvas.zoom >> 7;
        }
    }

    /**
     * Writes the same 32-byte layout that setup reads. The offsets and cursor are cut to 16 bits,
     * and zoom and the other values to one byte each. Errors are only printed.
     */
    public final void saveConfig()
    {
        MapCanvas mapcanvas = this;
        byte data[] = new byte[32];
        int i = 0;
        System.out.println("save config : " + mapcanvas.mapData.mapName + ".config");
        try
        {
            StringUtil.writeShortAt((short)mapcanvas.offsetX, i, data);
            i += 2;
            StringUtil.writeShortAt((short)mapcanvas.offsetY, i, data);
            i += 2;
            StringUtil.writeShortAt((short)mapcanvas.cursorX, i, data);
            i += 2;
            StringUtil.writeShortAt((short)mapcanvas.cursorY, i, data);
            i += 2;
            data[i] = (byte)mapcanvas.zoom;
            i++;
            data[i] = (byte)(mapcanvas.showMesh ? 1 : 0);
            i++;
            data[i] = (byte)UiStrings.language;
            i++;
            data[i] = (byte)Palette.theme;
            i++;
            data[i] = (byte)themeIndex;
            i++;
            for(int j = 0; j < PlaceStore.categoryCount - 1; j++)
            {
                data[i++] = (byte)(PlaceStore.categoryLoaded[j] ? 1 : 0);
            }

            StringUtil.writeFile(data, mapcanvas.mapData.mapName + ".config");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds text directions for the route. Legs are walked from the start end of the path, and
     * consecutive legs on the same street are summed; at each change of street it writes one line
     * with the street and its length, followed by a turn hint. It also rebuilds routeEdges the
     * same way startAnimation does.
     */
    public final String describeRoute()
    {
        MapCanvas mapcanvas = this;
        short i1 = 0;
        mapcanvas.mapData.grid.routeEdges = new short[mapcanvas.mapData.grid.pathLength + 1];
        for(int i = mapcanvas.mapData.grid.pathLength; i >= 0; i--)
        {
            mapcanvas.mapData.grid.routeEdges[i] = 0;
            if(i == mapcanvas.mapData.grid.pathLength)
            {
                mapcanvas.mapData.grid.routeEdges[i] = (short)mapcanvas.startEdge;
                continue;
            }
            if(i == 0)
            {
                mapcanvas.mapData.grid.routeEdges[i] = (short)mapcanvas.endEdge;
                continue;
            }
            mapcanvas.mapData.grid.routeEdges[i] = mapcanvas.mapData.grid.findEdge(mapcanvas.mapData.grid.path[i], mapcanvas.mapData.grid.path[i - 1]);
        }

        String description = "[" + UiStrings.getGoStraight() + "] ";
        short curumaName = mapcanvas.mapData.grid.indexOf(mapcanvas.mapData.grid.routeEdges[mapcanvas.mapData.grid.pathLength]);
        // With no path nodes, the route is the straight distance from start to end, on the start
        // street.
        if(mapcanvas.mapData.grid.pathLength == 0)
        {
            int k = Util.distance(mapcanvas.startX, mapcanvas.startY, mapcanvas.endX, mapcanvas.endY);
            // The "0" after the number is literal text, so a value of 45 prints as "450 m".
            description = description + mapcanvas.mapData.grid.names[curumaName] + " (" + (k * 100) / distanceScale + "0 m)";
            return description;
        }
        // n starts with the leg from the start point to the first path node.
        int n = mapcanvas.segmentLength(mapcanvas.mapData.grid.pathLength);
        int dis = 0;

        for(int k = mapcanvas.mapData.grid.pathLength - 1; k >= 0; k--)
        {
            if((i1 = mapcanvas.mapData.grid.indexOf(mapcanvas.mapData.grid.routeEdges[k])) != curumaName)
            {
                description = description + mapcanvas.mapData.grid.names[curumaName] + " (" + (n * 100) / distanceScale + "0 m) " + "\n";
                dis += n;
                n = 0;
                // The turn comes from the difference between the direction indices of the previous
                // leg and the new one. A difference of 1..3 or -7..-5 gives right, -3..-1 or 5..7
                // gives left, 0 gives straight, and ±4 adds no hint.
                switch(mapcanvas.segmentDirection(k + 1) - mapcanvas.segmentDirection(k))
                {
                    case -7:
                    case -6:
                    case -5:
                    case 1:
                    case 2:
                    case 3:
                        description += "[" + UiStrings.getTurnRight() + "] ";
                        break;

                    case -3:
                    case -2:
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                        description += "[" + UiStrings.getTurnLeft() + "] ";
                        break;

                    case 0:
                        description += "[" + UiStrings.getGoStraight() + "] ";
                        break;
                }
                curumaName = i1;
            }
            n += mapcanvas.segmentLength(k);
        }

        // The last street's line has no turn hint after it.
        description = description + mapcanvas.mapData.grid.names[i1] + " " + (n * 100) / distanceScale + "0 m";
        dis += n;
        // The total prints as kilometres with one decimal. For example, dis = 2000 with
        // distanceScale 895 gives 2 and (210*10)/895 = 2, so "2.2 Km"; the digit is cut off, not
        // rounded.
        description = UiStrings.getTotalLength() + " " + dis / distanceScale + "."
                      + (dis % distanceScale * 10) / distanceScale + " Km " + ": \n" + description;
        return description;
    }

    /**
     * Returns the length of leg i in world units. Leg pathLength runs from the start point to
     * path[pathLength - 1], leg 0 from path[0] to the end point, and any other leg i from path[i]
     * to path[i - 1]. It needs pathLength to be at least 1.
     */
    private int segmentLength(int i)
    {
        MapCanvas mapcanvas = this;
        if(i == mapcanvas.mapData.grid.pathLength)
            return Util.distance(mapcanvas.startX, mapcanvas.startY, mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[mapcanvas.mapData.grid.pathLength - 1]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[mapcanvas.mapData.grid.pathLength - 1]));
        if(i == 0)
            return Util.distance(mapcanvas.endX, mapcanvas.endY, mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i]));
        else
            return Util.distance(mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i - 1]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i - 1]));
    }

    /**
     * Uses the same legs as segmentLength, each taken in the direction of travel, and returns
     * Util.directionIndex for it.
     */
    private int segmentDirection(int i)
    {
        MapCanvas mapcanvas = this;
        if(i == mapcanvas.mapData.grid.pathLength)
            return Util.directionIndex(mapcanvas.startX, mapcanvas.startY, mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[mapcanvas.mapData.grid.pathLength - 1]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[mapcanvas.mapData.grid.pathLength - 1]));
        if(i == 0)
            return Util.directionIndex(mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i]), mapcanvas.endX, mapcanvas.endY);
        else
            return Util.directionIndex(mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i]), mapcanvas.mapData.getX(mapcanvas.mapData.grid.path[i - 1]), mapcanvas.mapData.getY(mapcanvas.mapData.grid.path[i - 1]));
    }

    /**
     * Draws the place layer into the buffer: district names as text, then at most one icon per 24
     * px cell, then user places, then the current selection on top.
     */
    private void drawMarkers(Graphics graphics){
        MapCanvas thiz = this;
        // cellPlaceCounts counts places per 24 px cell and must be cleared for every rebuild.
        for(int i = 0; i < thiz.cellColumns; i++) {
            for(int j = 0; j < thiz.cellRows; j++)
                thiz.cellPlaceCounts[i + j * thiz.cellColumns] = 0;

        }

        // only the first place in each 24 pixel cell gets an icon
        for(int i = 0; i < thiz.mapData.layer.placeCount; i++)
        {
            // Each visible place starts hidden and only the first in its cell is shown.
            thiz.mapData.layer.placeHidden[i] = true;
            if(thiz.mapData.layer.placeCategories[i] == PlaceStore.districtCategory)
                continue;
            if(!PlaceStore.categoryLoaded[thiz.mapData.layer.placeCategories[i]] || thiz.mapData.layer.placeCategories[i] == PlaceStore.districtCategory)
                continue;
            int i1 = thiz.mapData.getScaledX(thiz.mapData.layer.placeValues[i], thiz.zoom);
            int k1 = thiz.mapData.getScaledY(thiz.mapData.layer.placeValues[i], thiz.zoom);
            // Places outside the buffer are skipped, which also keeps the cell index in range.
            if(i1 < thiz.bufferX || i1 >= thiz.bufferX + thiz.bufferWidth || k1 < thiz.bufferY || k1 >= thiz.bufferY + thiz.bufferHeight)
                continue;
            // The cell index uses cellColumns as the row stride, matching the clearing loop above.
            int k2 = (i1 - thiz.bufferX) / 24;
            int i3 = (k1 - thiz.bufferY) / 24;
            // The first place in a cell, in index order, wins. For example, places at buffer
            // pixels (30, 50) and (40, 60) both fall in cell (1, 2), so only the one with the
            // lower index is shown.
            if(thiz.cellPlaceCounts[i3 * thiz.cellColumns + k2] == 0)
                thiz.mapData.layer.placeHidden[i] = false;
            thiz.cellPlaceCounts[i3 * thiz.cellColumns + k2]++;
        }

// place names drawn as text
        for(int k = 0; k < thiz.mapData.layer.placeCount; k++)
        {
            // Places of districtCategory are never drawn as icons or hit-tested. Only their name is
            // drawn, as blue text.
            if(thiz.mapData.layer.placeCategories[k] != PlaceStore.districtCategory)
                continue;
            int j2 = thiz.mapData.getScaledX(thiz.mapData.layer.placeValues[k], thiz.zoom);
            int l2 = thiz.mapData.getScaledY(thiz.mapData.layer.placeValues[k], thiz.zoom);
            if(j2 >= thiz.bufferX && j2 < thiz.bufferX + thiz.bufferWidth && l2 >= thiz.bufferY && l2 <= thiz.bufferY + thiz.bufferHeight)
            {
                graphics.setColor(0x3d86ff);
                TextMetrics.drawText(graphics, thiz.mapData.layer.placeNames[k], j2, l2, 0);
            }
        }
// icons

        for(int l = 0; l < thiz.mapData.layer.placeCount; l++)
        {
            if(thiz.mapData.layer.placeCategories[l] == PlaceStore.districtCategory || thiz.mapData.layer.placeHidden[l])
                continue;
            int k2 = thiz.mapData.getScaledX(thiz.mapData.layer.placeValues[l], thiz.zoom);
            int i3 = thiz.mapData.getScaledY(thiz.mapData.layer.placeValues[l], thiz.zoom);
            int j3 = (k2 - thiz.bufferX) / 24;
            int k3 = (i3 - thiz.bufferY) / 24;
            int l3 = thiz.cellPlaceCounts[k3 * thiz.cellColumns + j3];
            MapOverlay.drawMarker(k2, i3, thiz.mapData.layer.placeCategories[l], graphics);
        }

        // User places are drawn with category 0's icon, and only while that category is ticked.
        if(PlaceStore.categoryLoaded[0])
        {
            for(int i2 = 0; i2 < thiz.mapData.layer.userPlaceCount; i2++)
            {
                int j1 = thiz.mapData.layer.userPlaceX[i2] << thiz.zoom >> 7;
                int l1 = thiz.mapData.layer.userPlaceY[i2] << thiz.zoom >> 7;
                if(j1 >= thiz.bufferX && j1 < thiz.bufferX + thiz.bufferWidth && l1 >= thiz.bufferY && l1 <= thiz.bufferY + thiz.bufferHeight)
                    MapOverlay.drawMarker(j1, l1, 0, graphics);
            }

        }

        // Search results are drawn even when another place took their cell or their category is
        // unticked. The selected user place is drawn only when there are no search results.
        if(thiz.selectedIndices != null)
        {
            for(int i2 = 0; i2 < thiz.selectedIndices.length; i2++)
            {
                int k1 = thiz.mapData.getScaledX(thiz.mapData.layer.placeValues[thiz.selectedIndices[i2]], thiz.zoom);
                int i2_1 = thiz.mapData.getScaledY(thiz.mapData.layer.placeValues[thiz.selectedIndices[i2]], thiz.zoom);
                MapOverlay.drawMarker(k1, i2_1, thiz.mapData.layer.placeCategories[thiz.selectedIndices[i2]], graphics);
            }

        } else
        if(thiz.selectedUserPlace != -1)
        {
            int j2 = thiz.mapData.layer.userPlaceX[thiz.selectedUserPlace] << thiz.zoom >> 7;
            int l2 = thiz.mapData.layer.userPlaceY[thiz.selectedUserPlace] << thiz.zoom >> 7;
            MapOverlay.drawMarker(j2, l2, 0, graphics);
        }
    }

    /**
     * Draws the found path 2 px wide in red, then the start and end markers.
     */
    private void drawRoute(Graphics graphics){
        MapCanvas thiz = this;
        if(thiz.startEdge > -1 && thiz.endEdge > -1 && thiz.mapData.grid.path != null)
        {
            graphics.setColor(0xf03d3d);
            // With no path nodes, a single line joins the start and end points.
            if(thiz.mapData.grid.pathLength == 0)
                MapOverlay.drawThickLine(thiz.startX << thiz.zoom >> 7, thiz.startY << thiz.zoom >> 7, thiz.endX << thiz.zoom >> 7, thiz.endY << thiz.zoom >> 7, 2, graphics);
            else
            {
                // Leg 0 runs from path[0] to the end point, the loop joins the path nodes, and the
                // last line joins the start point to the last node drawn. The loop also stops at
                // the first negative entry in the path.
                MapOverlay.drawThickLine(thiz.mapData.getScaledX(thiz.mapData.grid.path[0], thiz.zoom), thiz.mapData.getScaledY(thiz.mapData.grid.path[0], thiz.zoom), thiz.endX << thiz.zoom >> 7, thiz.endY << thiz.zoom >> 7, 2, graphics);
                int i2;
                for(i2 = 1; i2 < thiz.mapData.grid.pathLength && thiz.mapData.grid.path[i2] > -1; i2++)
                    MapOverlay.drawThickLine(thiz.mapData.getScaledX(thiz.mapData.grid.path[i2], thiz.zoom), thiz.mapData.getScaledY(thiz.mapData.grid.path[i2], thiz.zoom), thiz.mapData.getScaledX(thiz.mapData.grid.path[i2 - 1], thiz.zoom), thiz.mapData.getScaledY(thiz.mapData.grid.path[i2 - 1], thiz.zoom), 2, graphics);

                MapOverlay.drawThickLine(thiz.startX << thiz.zoom >> 7, thiz.startY << thiz.zoom >> 7, thiz.mapData.getScaledX(thiz.mapData.grid.path[i2 - 1], thiz.zoom), thiz.mapData.getScaledY(thiz.mapData.grid.path[i2 - 1], thiz.zoom), 2, graphics);
            }
        }
        // Start and end markers are drawn only when they lie strictly inside the buffer.
        if(thiz.startX > -1 && thiz.startY > -1)
        {
            int i1 = thiz.startX << thiz.zoom >> 7;
            int k1 = thiz.startY << thiz.zoom >> 7;
            if(i1 > thiz.bufferX && i1 < thiz.bufferX + thiz.bufferWidth && k1 > thiz.bufferY && k1 < thiz.bufferY + thiz.bufferHeight)
                MapOverlay.drawMarker(i1, k1, MapOverlay.startMarker, graphics);
        }
        if(thiz.endX > -1 && thiz.endY > -1)
        {
            int j1 = thiz.endX << thiz.zoom >> 7;
            int l1 = thiz.endY << thiz.zoom >> 7;
            if(j1 > thiz.bufferX && j1 < thiz.bufferX + thiz.bufferWidth && l1 > thiz.bufferY && l1 < thiz.bufferY + thiz.bufferHeight)
                MapOverlay.drawMarker(j1, l1, MapOverlay.endMarker, graphics);
        }
    }

    /**
     * From zoom 3 upward, places up to maxLabels street names and keeps them at least cellWidth
     * apart across or cellHeight apart down. When two collide, the one with the higher road type
     * (edgeFlags & 3) is kept.
     */
    private void drawLabels(Graphics g){
        MapCanvas thiz = this;

            if(thiz.zoom >= 3)
            {
                thiz.labelCount = 0;
                for(int i = 0; i < thiz.mapData.grid.resultCount; i++)
                    {
                    // Edges whose name equals either of the two listed strings, ignoring case, get
                    // no label.
                    if ( !(thiz.mapData.grid.names[thiz.mapData.grid.indexOf(thiz.mapData.grid.resultEdges[i])].equalsIgnoreCase("Khong ten")
                            || thiz.mapData.grid.names[thiz.mapData.grid.indexOf(thiz.mapData.grid.resultEdges[i])].equalsIgnoreCase("Kh\u00f4ng T\u00ean"))){
                    short p1 = thiz.mapData.grid.resultEdges[i];
                    String text = thiz.mapData.grid.names[thiz.mapData.grid.indexOf(p1)];
                    // The label sits at the edge's midpoint in scaled-world pixels, the same space
                    // as the translated graphics.
                    int x1 = (thiz.mapData.getScaledX(thiz.mapData.grid.nodeA[p1], thiz.zoom) + thiz.mapData.getScaledX(thiz.mapData.grid.nodeB[p1], thiz.zoom)) / 2;
                    int y1 = (thiz.mapData.getScaledY(thiz.mapData.grid.nodeA[p1], thiz.zoom) + thiz.mapData.getScaledY(thiz.mapData.grid.nodeB[p1], thiz.zoom)) / 2;
                    int j = 0;
                    int x = 0;
                    do
                    {
                        if(j >= thiz.labelCount)
                            break;

                        if(text.equals(thiz.labelTexts[j]))
                        {
                            x = -1;
                            break;
                        }
                        j++;
                    } while(true);
                    // a street already labelled is not labelled again
                    if(x == -1)
                        continue;

                    boolean flag = false;
                    for(j = 0; j < thiz.labelCount; j++)
                    {
                        // This test runs inside the loop, so it applies only once at least one
                        // label exists. After that, a candidate within cellWidth/3 (40 px) of the
                        // view's left or right side, or cellHeight/3 (10 px) of its top or bottom,
                        // is dropped.
                        if(x1 < thiz.offsetX + thiz.cellWidth / 3 || x1 > thiz.offsetX + thiz.width - thiz.cellWidth / 3 || y1 < thiz.offsetY + thiz.cellHeight / 3 || y1 > thiz.offsetY + thiz.height - thiz.cellHeight / 3)
                        {
                            flag = true;
                            break;
                        }
                        int i2;
                        if(Math.abs(x1 - thiz.labelXs[j]) < thiz.cellWidth)
                            i2 = 1;
                        else
                            i2 = 0;
                        int j3;
                        if(Math.abs(y1 - thiz.labelYs[j]) < thiz.cellHeight)
                            j3 = 1;
                        else
                            j3 = 0;
                        if(i2 == 0 || j3 == 0)
                            continue;
                        // A candidate with a higher road type replaces label j only if it overlaps
                        // no other placed label. In every overlap case the candidate is not added
                        // as a new label.
                        if(thiz.labelPriorities[j] < (thiz.mapData.grid.edgeFlags[p1] & 3))
                        {
                            int k3;
                            for(k3 = 0; k3 < thiz.labelCount; k3++)
                            {
                                if(k3 == j)
                                    continue;
                                if(Math.abs(x1 - thiz.labelXs[k3]) < thiz.cellWidth)
                                    i2 = 1;
                                else
                                    i2 = 0;
                                if(Math.abs(y1 - thiz.labelYs[k3]) < thiz.cellHeight)
                                    j3 = 1;
                                else
                                    j3 = 0;
                                if(i2 != 0 && j3 != 0)
                                    break;
                            }

                            if(k3 == thiz.labelCount)
                            {
                                thiz.labelTexts[j] = text;
                                thiz.labelXs[j] = (short)x1;
                                thiz.labelYs[j] = (short)y1;
                                thiz.labelPriorities[j] = thiz.mapData.grid.edgeFlags[p1] & 3;
                            }
                        }
                        flag = true;
                        break;
                    }

                    // At most maxLabels (10) labels are placed per rebuild, and the rest
                    // are dropped.
                    if(!flag && thiz.labelCount < thiz.maxLabels)
                    {
                        thiz.labelTexts[thiz.labelCount] = text;
                        thiz.labelXs[thiz.labelCount] = (short)x1;
                        thiz.labelYs[thiz.labelCount] = (short)y1;
                        thiz.labelPriorities[thiz.labelCount] = thiz.mapData.grid.edgeFlags[p1] & 3;
                        thiz.labelCount++;
                    }
                }
                }
                // Labels are drawn only after all are chosen, so a label that was replaced is
                // never drawn.
                for(int l = 0; l < thiz.labelCount; l++)
                    MapOverlay.drawLabel(thiz.labelXs[l], thiz.labelYs[l], thiz.labelTexts[l], g);

            }

    }

    /**
     * Background colours, one per themeIndex.
     */
    private static int bgColor[] = {
        0xeedcba, 0xdaebb8, 0xc7e2fc
    };

    /**
     * Holds the points, the street grid, the polygons and the place layer. refreshMap replaces it
     * with a new object.
     */
    MapGeometry mapData;
    private Image cachedImage;
    private Image logo;
    /**
     * The view's top-left corner in scaled-world pixels (world << zoom >> 7).
     */
    private int offsetX;
    private int offsetY;
    /**
     * Where the cached image's top-left corner lies, in the same pixel space as offsetX and
     * offsetY.
     */
    private int bufferX;
    private int bufferY;
    private int bufferWidth;
    private int bufferHeight;
    private int mapWidth;
    private int mapHeight;
    /**
     * How far the view's corner is from the buffer's corner right after a redraw.
     */
    private int cacheX;
    private int cacheY;
    /**
     * The cursor position in widget coordinates, kept at least 10 px from the edges by moveCursor.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Street colours, indexed first by themeIndex and then by road type (edgeFlags & 3).
     */
    private static int colorbasestreet[][] = {
        {
            0xfff2fc, 0xfff2fc, 0xfff2fc, 0xfbffcb
        }, {
        0xfff2fc, 0xfff2fc, 0xffffff, 0xfffa72
    }, {
        0xffffff, 0xffffff, 0xdedb88, 0xfbcc88
    }

    };
    private static int iconColor = 0x555555;
    /**
     * handleKey, paint and run() all branch on these three state values.
     */
    static int STATE_IDLE = 0;
    private static int STATE_READY = 1;
    private static int STATE_SEARCHING = 2;
    static int themeIndex = 0;
    private int moveStep;
    private static int panStep = 16;
    private int loadProgress;
    private int displayProgress;
    public boolean needsRedraw;
    public int state;
    public boolean routeSet;
    private boolean routeActive;
    public boolean showMesh;
    private int distanceScale;
    private int zoom;
    /**
     * A point in world units that paint anchors the tooltip at and that setStart and setEnd take
     * as the route endpoint.
     */
    private short worldX;
    private short worldY;
    private String hoverLabel;
    private boolean labelScrolls;
    private int labelScrollX;
    /**
     * The edge index last hit by pickNearest or findNearestEdge, or -1.
     */
    private int hitIndex;
    /**
     * The route endpoints in world units; -1 means unset, as drawRoute checks.
     */
    private short startX;
    private short startY;
    private short endX;
    private short endY;
    private int startEdge;
    private int endEdge;
    /**
     * The current leg in routeEdges, counted down from pathLength to 0.
     */
    private int routeIndex;
    /**
     * The current leg's ends and the moving point, all in scaled-world pixels.
     */
    private int animFromX;
    private int animFromY;
    private int animToX;
    private int animToY;
    private int animX;
    private int animY;
    private int labelIndex;
    /**
     * Indices into the place layer's arrays for the current search results, or null when there are
     * none.
     */
    public int selectedIndices[];
    private int selectedUserPlace;
    private int cellColumns;
    private int cellRows;
    /**
     * Place counts per 24 px cell, stored row by row with cellColumns entries per row.
     */
    private int cellPlaceCounts[];
    private int maxLabels;
    private int cellWidth;
    private int cellHeight;
    /**
     * How many of the label arrays' maxLabels slots hold chosen labels for this rebuild.
     */
    private int labelCount;
    private String labelTexts[];
    private short labelXs[];
    private short labelYs[];
    private int labelPriorities[];
}
