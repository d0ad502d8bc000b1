/**
 * Indexes road edges in two ways. Each edge joins map points nodeA[e] and nodeB[e] and keeps type
 * and direction bits in edgeFlags[e]. The first index is a grid of cellSize-unit cells listing
 * every edge that crosses each cell; collectEdges uses it to gather the edges inside a viewport.
 * The second is a list of outgoing edges per point, built by findPath on its first call and used
 * for a cheapest-route search. Callers set nodeCount and idCount, call allocate, fill nodeA, nodeB
 * and edgeFlags, then call buildGrid before collectEdges. Both indexes count per slot into index +
 * 1, prefix-sum the counts into start offsets, then fill using per-slot cursors.
 */
public final class PathFinder {
	private MapGeometry map;
	
	private short[] edgeTargetIndex; //map node -> map node
	private short[] edgeStart; //map node -> map node, length+1
	public short[] edgeCost; // parallel index with edgeTargetIndex
	
	public short[] nodeA;
	public short[] nodeB;
	/**
	 * Bits 0–1 give a road type, an index into speedByType and classSpeeds. Bits 2–3 give
	 * direction: 0 both ways, 1 nodeA to nodeB only, 2 nodeB to nodeA only, 3 neither; edges with
	 * 3 are left out of collectEdges and of the route lists.
	 */
	public byte[] edgeFlags;
	
	/**
	 * visited[e] equals visitStamp once edge e has been taken during the current collectEdges
	 * call, so an edge listed in several cells is returned only once; bumping the stamp clears all
	 * marks without touching the array.
	 */
	private byte[] visited;
	private byte visitStamp;
	
	/**
	 * Counts edges, not points: it sizes nodeA, nodeB, edgeFlags, visited and resultEdges.
	 */
	public short nodeCount;
	
	
	/**
	 * Per-type display speeds set by setSpeedProfile. A speed of 0 hides that type in
	 * collectEdges, and at levels above 3 types at 7 or below are also hidden unless ignoreSpeed
	 * is set.
	 */
	public int[] speedByType = new int[4];
	private short[] cellEdges; // cell -> road
	/**
	 * The edges of cell c are cellEdges[cellStart[c]] up to, not including, cellStart[c + 1].
	 */
	private short[] cellStart; // cell -> road, length+1
	/**
	 * Side length of a grid cell in unscaled map units.
	 */
	private short cellSize = 2560;
	private int cols;
	private int rows;
	
	public String[] names;
	public short[] sortedIds;
	public short idCount;
	public short[] path;
	
	public short[] routeEdges;
	/**
	 * Number of points in path before the -1 terminator.
	 */
	public int pathLength;
	
	
		
	public boolean searching = false;
	public int currentStep = -1;
	/**
	 * Fixed per-type speeds used only for route costs, so the speed profile does not change
	 * routing.
	 */
	private int[] classSpeeds = new int[] { 5, 15, 25, 30 };	
	/**
	 * Output of collectEdges: the first resultCount entries are edge indexes.
	 */
	public short[] resultEdges;
	public short resultCount;
	
	public PathFinder(MapGeometry map){
		this.map = map;
	}
	
	
	/**
	 * Sizes the per-edge arrays from nodeCount and the name tables from idCount, so both must be
	 * set first; the new arrays start zeroed.
	 */
	public final void allocate(){
		nodeA = new short[nodeCount];
		nodeB = new short[nodeCount];
		edgeFlags = new byte[nodeCount];

		visited = new byte[nodeCount];
		
		names = new String[idCount];
        sortedIds = new short[idCount + 1];
        resultEdges = new short[nodeCount];
	}
	
	/**
	 * The viewport is given in level-scaled coordinates and is mapped to cells by (v << 7 >>
	 * level) / cellSize, then clamped to the grid. For example, x 100 at level 2 gives 12800 >> 2
	 * = 3200, which is column 1.
	 */
	public final void collectEdges(int x, int y, int width, int height, int level, boolean ignoreSpeed){
		
		int startCol, endCol, startRow, endRow;
		startCol = (x << 7 >> level) / cellSize;
        if(startCol < 0) startCol = 0;
        if(startCol >= cols) startCol = cols - 1;
        endCol = (x + width << 7 >> level) / cellSize;
        if(endCol < 0) endCol = 0;
        if(endCol >= cols) endCol = cols - 1;
        startRow = (y << 7 >> level) / cellSize;
        if(startRow < 0) startRow = 0;
        if(startRow >= rows) startRow = rows - 1;
        endRow = (y + height << 7 >> level) / cellSize;
        if(endRow < 0) endRow = 0;
        if(endRow >= rows) endRow = rows - 1;
        
	    resultCount = 0;
        // The stamp runs 1 to 127 and then from -127 upward. On wrap, every mark is reset to -128,
        // a value the stamp never takes, so stale marks cannot match.
        if(visitStamp == 127)
        {
            visitStamp = -127;
            for(int i = 0; i < nodeCount; i++)
                visited[i] = -128;

        } else
        {
            visitStamp++;
        }
        resultCount = 0;
        try
        {
            for(int cy = startRow; cy <= endRow; cy++)
            {
                for(int cx = startCol; cx <= endCol; cx++)
                {
                	// cellStart holds one more entry than there are cells, so index cx + 1 reads
                	// the start of the next cell, which is this cell's end.
                	short idx1 = cellStart[cy * cols + (cx)];
                	short idx2 = cellStart[cy * cols + (cx + 1)];
                    for(int i = idx1; i < idx2; i++)
                        if(!(visited[cellEdges[i]] == visitStamp || level > 3 && !ignoreSpeed && speedByType[edgeFlags[cellEdges[i]] & 3] <= 7 || (edgeFlags[cellEdges[i]] & 12) == 12)){
                            // The mark is set even if the edge is dropped below, so its other
                            // cells skip it too.
                            visited[cellEdges[i]] = visitStamp;
                            if (speedByType[edgeFlags[cellEdges[i]] & 3] > 0) {
                                short e = cellEdges[i];
                                int ax = map.getScaledX (nodeA[e], level);
                                int ay = map.getScaledY (nodeA[e], level);
                                int bx = map.getScaledX(nodeB[e], level);
                                int by = map.getScaledY(nodeB[e], level);
                                // Bounding box of the scaled endpoints against the viewport,
                                // inclusive on all sides.
                                boolean visible = Math.max (ax, bx) >= x && Math.max (ay, by) >= y && Math.min (ax, bx) <= x + width && Math.min (ay, by) <= y + height;
                                if (visible) resultEdges[resultCount++] = cellEdges[i];
                            }
                        
                    }

                }

            }

        }
        catch(Exception e)
        {
            // Any exception ends the scan; the first resultCount edges gathered so far remain.
            e.printStackTrace();

        }
	     
	
		
	}
	
	/**
	 * Sets speedByType for profiles 1 to 7; any other value leaves it unchanged. A higher profile
	 * gives each type an equal or higher speed, so fewer types are hidden.
	 */
	public final void setSpeedProfile(int profile) {
		switch (profile) {
		case 1:
			speedByType[0] = 0;
			speedByType[1] = 0;
			speedByType[2] = 0;
			speedByType[3] = 4;
			break;

		case 2:
			speedByType[0] = 0;
			speedByType[1] = 0;
			speedByType[2] = 0;
			speedByType[3] = 4;
			break;

		case 3:
			speedByType[0] = 0;
			speedByType[1] = 0;
			speedByType[2] = 3;
			speedByType[3] = 5;
			break;

		case 4:
			speedByType[0] = 0;
			speedByType[1] = 4;
			speedByType[2] = 7;
			speedByType[3] = 10;
			break;

		case 5:
			speedByType[0] = 4;
			speedByType[1] = 7;
			speedByType[2] = 10;
			speedByType[3] = 12;
			break;

		case 6:
			speedByType[0] = 7;
			speedByType[1] = 9;
			speedByType[2] = 12;
			speedByType[3] = 13;
			break;

		case 7:
			speedByType[0] = 10;
			speedByType[1] = 12;
			speedByType[2] = 13;
			speedByType[3] = 15;
			break;
		}

	}
	
	/**
	 * Two passes over every edge with markLine. The counting pass bumps cellStart[c + 1], and a
	 * prefix sum turns the counts into start offsets with the total in cellStart[numCells]. The
	 * fill pass then writes edge numbers, using fillCounts as per-cell cursors. nodeA, nodeB and
	 * the map coordinates must already be in place.
	 */
	public final void buildGrid()
	{
		//kich co luoi
        cols = MapGeometry.width / cellSize + (MapGeometry.width % cellSize <= 0 ? 0 : 1);
        rows = MapGeometry.height / cellSize + (MapGeometry.height % cellSize <= 0 ? 0 : 1);
		int numCells = rows * cols;
        short[] fillCounts = new short[numCells + 1];
        cellStart = new short[numCells + 1];
		for(int i = 0; i <= numCells; i++)
		{
			cellStart[i] = 0;
			fillCounts[i] = 0;
		}
	
		for(int i = 0; i < nodeCount; i++)
            markLine(i, cellStart, true);

		// Prefix sum, e.g. counts 0, 2, 0, 3 become offsets 0, 2, 2, 5.
		for(int i = 1; i <= numCells; i++)
			cellStart[i] = (short)(cellStart[i - 1] + cellStart[i]);
	
		cellEdges = new short[cellStart[numCells]];
	
		for(int i = 0; i < nodeCount; i++)
            markLine(i, fillCounts, false);

	}
	


	

	/**
	 * Visits each cell that the segment from nodeA[edge] to nodeB[edge] passes through, stepping
	 * one cell at a time along the axis with more cells to cross. Both passes of buildGrid must
	 * visit the same cells in the same order, so the fill never exceeds the counts.
	 */
	private void markLine(int edge, short[] counts, boolean countOnly)
	{
        short nodeAAddr = nodeA[edge];
        short nodeBAddr = nodeB[edge];
		int nodeAx = map.getX(nodeAAddr);
		int nodeAy = map.getY(nodeAAddr);
		int nodeBx = map.getX(nodeBAddr);
        int nodeBy = map.getY(nodeBAddr);
		if (Util.abs(nodeAx / cellSize - nodeBx / cellSize) >= Util.abs(nodeAy / cellSize - nodeBy / cellSize)) {
			// Swap so the walk runs toward increasing column; dX and dY then hold A minus B, and
			// their ratio keeps the slope's sign.
			if (nodeAx > nodeBx) {
				int tmpNodeX = nodeAx;
				nodeAx = nodeBx;
				nodeBx = tmpNodeX;
				int tmpNodeY = nodeAy;
				nodeAy = nodeBy;
				nodeBy = tmpNodeY;
			}
			// dX can be zero only when both ends share a column, and then the loop breaks on its
			// first test before dividing.
			int dX = nodeAx - nodeBx;
			int dY = nodeAy - nodeBy;
			int a = nodeAx / cellSize;
			int b = nodeAy / cellSize;
			markCell(b, a, edge, counts, countOnly);
			int prevb = b;
			do {
				a++;
				if (a > nodeBx / cellSize)
					break;
				int dx = a * cellSize - nodeAx;
				// Row where the segment meets the left edge of column a. For A (0,0) and B
				// (5120,2560): column 1 gives row 0; column 2 gives row 1, so cell (1,2) is marked
				// and, because the row changed, cell (1,1) too, covering the step between rows.
				b = (nodeAy + dx * dY / dX) / cellSize;
				markCell(b, a, edge, counts, countOnly);
				if (prevb != b)
					markCell(b, a - 1, edge, counts, countOnly);
				prevb = b;
				// At the last column, also mark the endpoint's own row if the boundary sample
				// missed it.
				if (a == nodeBx / cellSize && b != nodeBy / cellSize)
					markCell(nodeBy / cellSize, a, edge, counts, countOnly);
			} while (true);
		} else {
			// Same walk with rows and columns swapped, for steeper segments.
			if (nodeAy > nodeBy) {
				int tmpNodeX = nodeAx;
				nodeAx = nodeBx;
				nodeBx = tmpNodeX;
				int tmpNodeY = nodeAy;
				nodeAy = nodeBy;
				nodeBy = tmpNodeY;
			}
			int dX = nodeAx - nodeBx;
			int dY = nodeAy - nodeBy;
			int a = nodeAx / cellSize;
			int b = nodeAy / cellSize;
			markCell(b, a, edge, counts, countOnly);
			int prevA = a;
			do {
				b++;
				if (b > nodeBy / cellSize)
					break;
				int dx = b * cellSize - nodeAy;
				a = (nodeAx + dx * dX / dY) / cellSize;
				markCell(b, a, edge, counts, countOnly);
				if (prevA != a)
					markCell(b - 1, a, edge, counts, countOnly);
				prevA = a;
				if (b == nodeBy / cellSize && a != nodeBx / cellSize)
					markCell(b, nodeBx / cellSize, edge, counts, countOnly);
			} while (true);
		}
	}
	
	/**
	 * Cells outside the grid are ignored in both passes, which keeps counts and fills equal. The
	 * counting pass writes to cellAddress + 1 so that the later prefix sum yields each cell's
	 * start.
	 */
	private void markCell(int row, int col, int edge, short[] counts, boolean countOnly)
	{
		int cellAddress = row * cols + col;
		if(row < 0 || row >= rows || col < 0 || col >= cols)
			;
		else
        if(countOnly)
        {
			counts[cellAddress + 1]++;
        } else
        {
        	cellEdges[cellStart[cellAddress] + counts[cellAddress]++] = (short)edge;
        }
	}
	
	/**
	 * Binary search of the ascending sortedIds[0..idCount-1]. A hit returns its index; otherwise
	 * it returns high, the index of the largest id below id1, or -1 if there is none. For ids 10,
	 * 20, 30 and id1 25: middle 1 (20) moves low to 2, middle 2 (30) moves high to 1, and the
	 * result is 1.
	 */
	public final short indexOf(short id1){
        int low = 0;
        int high = idCount - 1;
        do
        {
            if(low > high)
                break;
            int middle = (low + high) / 2;
            if(sortedIds[middle] == id1)
            {
                return (short)middle;
            }
            if(sortedIds[middle] < id1)
                low = middle + 1;
            if(sortedIds[middle] > id1)
                high = middle - 1;
        } while(true);
        return (short)high;
	}
	
	
	

	
	/**
	 * startEdge and endEdge index edges. The points (x1,y1) and (x2,y2) lie on those edges. The
	 * resulting path lists points from the end back to the start and is terminated by -1.
	 */
	public final boolean findPath(int startEdge, int endEdge, short x1, short y1, short x2, short y2){
        // fromOther and toOther keep the second endpoint of a two-way start or end edge so that a
        // route running through it can be trimmed afterwards; they stay -1 for one-way edges.
        short fromOther = -1;
        short toOther = -1;
		// Stays null when no route is found, which makes the return false.
		path = null;
    	
    	int rel1 = (edgeFlags[startEdge] >> 2) & 3;
    	int rel2 = (edgeFlags[endEdge] >> 2) & 3;
    	
    	// No search is needed on a single edge when its direction allows the move. That holds if
    	// the edge is two-way, if it runs A to B and the start is no farther from nodeA than the
    	// end, or if it runs B to A and the start is no nearer.
    	if(startEdge == endEdge){
    		int d1 = Util.distance(x1, y1, map.getX(nodeA[startEdge]), map.getY(nodeA[startEdge]));
    		int d2 = Util.distance(x2, y2, map.getX(nodeA[startEdge]), map.getY(nodeA[startEdge]));
    		if(rel1 == 0 || rel1 == 1 && d1 <= d2 || rel1 == 2 && d1 >= d2){
    			path = new short[1];
    			path[0] = -1;
    			pathLength = 0;
    			return true;
    		}
    		
    	}

    	short fromNode,toNode;
        // A two-way start edge is left by the endpoint with the smaller summed distance to both
        // points; a one-way edge is left by its head.
        if(rel1 == 0)
        {
			int dA = Util.distance(x1, y1, map.getX(nodeA[startEdge]), map.getY(nodeA[startEdge])) + Util.distance(x2, y2, map.getX(nodeA[startEdge]), map.getY(nodeA[startEdge]));
            int dB = Util.distance(x1, y1, map.getX(nodeB[startEdge]), map.getY(nodeB[startEdge])) + Util.distance(x2, y2, map.getX(nodeB[startEdge]), map.getY(nodeB[startEdge]));
            fromNode = dA < dB ? nodeA[startEdge] : nodeB[startEdge];
            fromOther = dA < dB ? nodeB[startEdge] : nodeA[startEdge];
        } else
        if(rel1 == 1)
        {
        	fromNode = nodeB[startEdge];
        } else
        {
        	fromNode = nodeA[startEdge];
        }
        // A one-way end edge is entered by nodeA when its bits are 1, and by nodeB otherwise.
        if(rel2 == 0)
        {
			int dA = Util.distance(x1, y1, map.getX(nodeA[endEdge]), map.getY(nodeA[endEdge])) + Util.distance(x2, y2, map.getX(nodeA[endEdge]), map.getY(nodeA[endEdge]));
            int dB = Util.distance(x1, y1, map.getX(nodeB[endEdge]), map.getY(nodeB[endEdge])) + Util.distance(x2, y2, map.getX(nodeB[endEdge]), map.getY(nodeB[endEdge]));
            toNode = dA < dB ? nodeA[endEdge] : nodeB[endEdge];
            toOther = dA < dB ? nodeB[endEdge] : nodeA[endEdge];
        } else
        if(rel2 == 1)
        {
        	toNode = nodeA[endEdge];
        } else
        {
        	toNode = nodeB[endEdge];
        }
        // From index p on, checkList holds points in nondecreasing cost, with prev and cost kept
        // parallel; entries before p are settled. Each point appears at most once, so pointCount
        // slots suffice.
        short[] checkList = new short[map.pointCount];
        short[] prev = new short[map.pointCount];
        int[] cost = new int[map.pointCount];
        
		int p = 0;
		int pEnd = 1;
		// adjacency lists are built once, on first search
		if (edgeTargetIndex == null || edgeCost == null) {
			// The out-edges of point n are edgeTargetIndex and edgeCost from edgeStart[n] to
			// edgeStart[n + 1]. They are built only on the first search, so later changes to
			// nodeA, nodeB or edgeFlags are not seen here.
			edgeStart = new short[map.pointCount + 1];
			short[] endNodeCount = new short[map.pointCount + 1];
			for (int i = 0; i <= map.pointCount; i++) {
				edgeStart[i] = 0;
				endNodeCount[i] = 0;
			}
			for(int i = 0; i < nodeCount; i++)
            {
            	int edgeRelation = (edgeFlags[i] >> 2) & 3;
                // Direction 0 or 1 gives nodeA an out-edge, 0 or 2 gives nodeB one, and 3 gives
                // neither.
                if(edgeRelation == 0 || edgeRelation == 1)
                	edgeStart[nodeA[i] + 1]++;
                if(edgeRelation == 0 || edgeRelation == 2)
                	edgeStart[nodeB[i] + 1]++;
            }
			
			for (int i = 1; i <= map.pointCount; i++)
				edgeStart[i] = (short) (edgeStart[i - 1] + edgeStart[i]);

			edgeTargetIndex = new short[edgeStart[map.pointCount]];
			edgeCost = new short[edgeTargetIndex.length];

			for(int i = 0; i < nodeCount; i++)
            {
                int dist = Util.distance(map.getX(nodeA [i]), map.getY (nodeA [i]),map.getX (nodeB [i]), map.getY (nodeB [i]));
                // A higher class speed means a lower cost, e.g. dist 1000, edgeCount 100, type 0:
                // 1000*3600/100/5 = 7200.
                int mDist = dist * 3600/ map.edgeCount/classSpeeds[(edgeFlags[i] & 3)];
            	int edgeRelation = (edgeFlags[i] >> 2) & 3;
                if(edgeRelation == 0 || edgeRelation == 1)
                {
                    edgeCost[edgeStart[nodeA[i]] + endNodeCount[nodeA[i]]] = (short)mDist;
                	edgeTargetIndex[edgeStart[nodeA[i]] + endNodeCount[nodeA[i]]++] = nodeB[i];
                }
                if(edgeRelation == 0 || edgeRelation == 2)
                {
                    edgeCost[edgeStart[nodeB[i]] + endNodeCount[nodeB[i]]] = (short)mDist;
                	edgeTargetIndex[edgeStart[nodeB[i]] + endNodeCount[nodeB[i]]++] = nodeA[i];
                }
            }

		}
	
		checkList[p] = fromNode;
		pathLength = 0;
		searching = true;
		do
        {
            if(p >= pEnd)
                break;
            // currentStep and searching expose progress, and if searching turns false the loop
            // stops at the next step.
            currentStep = p;
            if(!searching)
                break;
            short currentPlace;
            // Points leave the list in cost order, so the first time toNode is taken its cost is
            // the lowest.
            if((currentPlace = checkList[p]) == toNode)
            {
            	//truong hop tim ra duong
            	short step = currentPlace;
            	int pathCount = 0;
                // Walk back from p. Each predecessor was settled earlier, so scanning downward
                // finds it. The first pass counts the points, and the second fills them from the
                // end point back to fromNode.
                for(int i = p; i >= 0; i--)
                    if(checkList[i] == step)
                    {
                        pathCount++;
                        step = prev[i];
                    }

                short resultPath[] = new short[pathCount + 1];
                step = currentPlace;
                int a = 0;
                for(int i = p; i >= 0; i--){
                    if(checkList[i] == step)
                    {
                    	resultPath[a++] = checkList[i];
                        step = prev[i];
                    }
                }
                resultPath[a] = -1;
                pathLength = a;
                searching = false;
                currentStep = -1;
                path = resultPath;
                break;
            }
            // An edgeCost of 0x7fff marks an out-edge to skip.
            for(int a = edgeStart[currentPlace]; a < edgeStart[currentPlace + 1]; a++)
            {
            	if(edgeCost[a] == 0x7fff)
            		continue;
                short next = edgeTargetIndex[a];
            	// Summed in 32 bits, so a long route's cost does not wrap.
            	int newCost = cost[p] + edgeCost[a];
                // Search the listed points for next. If it is already listed at equal or lower
                // cost, nothing changes. If it is listed after p at a higher cost, it moves down
                // to its new place, and the entries between shift up one over its old slot.
                int b = 0;
                do
                {
                    if(b >= pEnd)
                        break;
                    if(checkList[b] != next)
                    {
                        b++;
                        continue;
                    }
                    if(cost[b] <= newCost)
                        break;
                    if(b > p)
                    {
                        for(b--; b > p && cost[b] > newCost; b--)
                        {
                            prev[b + 1] = prev[b];
                            checkList[b + 1] = checkList[b];
                        	cost[b + 1] = cost[b];
                        }

                        b++;
                        prev[b] = currentPlace;
                        checkList[b] = next;
                        cost[b] = newCost;
                        break;
                    }
                    System.out.println("co van de can xem lai o day");
                    break;
                } while(true);
                // When next is not listed yet, it is inserted in cost order after p and the list
                // grows by one; e.g. costs 10, 30 after p with newCost 20 become 10, 20, 30.
                if(b == pEnd)
                {
                    for(b = pEnd - 1; b > p && cost[b] > newCost; b--)
                    {
                        prev[b + 1] = prev[b];
                        checkList[b + 1] = checkList[b];
                    	cost[b + 1] = cost[b];
                    }

                    b++;
                    prev[b] = currentPlace;
                    checkList[b] = next;
                    cost[b] = newCost;
                    pEnd++;
                }
            }
        	p++;
        } while(true);
        // The search is over, found or not, so the map no longer shows it running.
        searching = false;
        // Because the path is stored end to start, path[pathLength - 2] is the point after
        // fromNode. If that point is fromOther, the route ran back along the start edge, so
        // fromNode is dropped.
        if(pathLength > 1){
        	if(path[pathLength - 2] == fromOther)
        	{
        		path[pathLength - 1] = -1;
        		pathLength--;
        	}
        	// The copy includes the -1 terminator. With one point left, path[1] is that terminator,
        	// not a point, so a one-way end edge (toOther -1) does not drop the end point.
        	if(pathLength > 1 && path[1] == toOther)
        	{
        		System.arraycopy(path, 1, path, 0, pathLength);
        		pathLength--;
        	}
        }
        if(path != null)
        	return true;
        else
        	return false;
	}
	
	/**
	 * Linear search for the first edge joining n1 and n2 in either order; returns -1 if none.
	 */
	public final short findEdge(short n1, short n2){
        for(short e = 0; e < nodeCount; e++)
            if(nodeA[e] == n1 && nodeB[e] == n2 || nodeA[e] == n2 && nodeB[e] == n1)
                return e;

        return -1;
	}
	
	
	
	
}
