package com.valdevel.smilville;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class Board {
///////////////////////////////////
// Members                       //
///////////////////////////////////

    private float W, H;  // Current width and height of screen in pixels
    
    private int START=100;
    private int STOP=101;
    private int BLOCK=102;
    private int PATH=103;
    private int EMPTY=0;
    
    private int N=8; // Number of row and columns of the board (board is always squared)    
    private int COUNT_IN_LINE = 4;  // Number of symbols in a row/colum to be removed

    // Arrays are allocated with the initial size of 8, before N is replaced in the constructor
    private int [][] cells = new int [N][N]; // Stores actual cells states
    private int [][] cells2 = new int [N][N]; // Stores remembered cells states for undo
    private int [][] maze = new int [N][N]; // Used for finding path   
    
///////////////////////////////////
// Constructors                  //
///////////////////////////////////

    Board (int size) {
	    N = size;
    }
    
///////////////////////////////////
// Methods                       //
///////////////////////////////////

    public void setScreenSize(float w, float h) {
    	W = w;
    	H = h;
    }
	
	// Return cell value converted from given number
    public int getObject (int num) {
    	// Out-of-range numbers read as empty (0). This includes N*N, which convertScreenToCell
    	// returns for touches off the board.
    	if (num >= N*N || num < 0)
    		return EMPTY;
		int [] res = convertNumToCoords (num);
		return cells [res [0]][res [1]];
    }
    
    // Put object into cell converted from given number
    public boolean addObject (int num, int obj) {
    	int [] xy = convertNumToCoords(num);
    	cells [xy [0]][xy [1]] = obj;
    	return true;
    }
    
    // Move object from given cell number to another cell number
    public void moveObject (int fromNum, int toNum) {
    	int [] xy = convertNumToCoords(fromNum);
    	int [] toXY = convertNumToCoords(toNum);
    	cells[toXY[0]][toXY[1]] = cells[xy[0]][xy[1]];
    	cells[xy[0]][xy[1]] = EMPTY;
    }

    // Remove object from cell converted from given number
    public void removeObject (int num) {
    	int [] xy = convertNumToCoords(num);
    	cells [xy [0]][xy [1]] = EMPTY;
    }
    
    // Return true if a path from cell converted from num to toNum exists
    // uses recursive algorithm, good for small N. for greater N maybe better A*
    public boolean isValidPath(int num, int toNum) {
    	if (num >= N*N || num < 0 || toNum >= N*N || toNum < 0)
    		return false;
    	int [] xy = convertNumToCoords(num);
    	int [] toXY = convertNumToCoords(toNum);
    	int x = xy[0];
    	int y = xy[1];
    	int toX = toXY[0];
    	int toY = toXY[1];
    	
    	// maze is rebuilt on every call, so PATH and BLOCK marks from an earlier search never
    	// carry over.
    	for (int i=0; i<N; i++)
    		for (int j=0; j<N; j++)
    			maze[i][j] = cells[i][j]; // copy all cells to auxilary free array
    	// START and STOP overwrite whatever the copy held there, so the contents of both end cells
    	// are ignored. If num equals toNum, STOP wins and the search succeeds at once.
    	maze[x][y]=START; // place start cell
    	maze[toX][toY]=STOP; // place stop cell
    	return find_path(x, y);
    }
    
    private boolean find_path(int x, int y) {

        // The bounds check must come before any maze access.
        if ((x < 0) || (x > N-1) || (y < 0) || (y > N-1))
        	return false; //cell is out of bounds

        // STOP is tested before the emptiness test, because STOP is not EMPTY and would otherwise
        // be rejected.
        if (maze[x][y] == STOP) // we have found path
        	return true;
        if ((maze[x][y] != EMPTY) && (maze[x][y] != START))
        	return false;
        else {
        	// Marking the cell before recursing keeps the search from looping back into it. Dead
        	// ends become BLOCK so later branches skip them. Recursion can go as deep as N*N
        	// calls.
        	maze [x][y] = PATH; //on the path
        	if (find_path (x, y-1) || find_path (x+1, y) || find_path (x, y+1) || find_path (x-1, y))
        		return true;
        	maze [x][y] = BLOCK; //this was wrong path
        	return false;
        }
    }
    
    /**
     * Column comes from num % N and row from num / N, so cells is indexed [x][y]. With N=8, num 19
     * gives x=3, y=2.
     */
    private int [] convertNumToCoords(int num) {
    	return new int[] {num % N, num / N};
    }
    
    /**
     * This is the inverse of convertNumToCoords. With N=8, (3,2) gives 2*8+3 = 19.
     */
    public int convertCoordsToNum(int x, int y) {
    	return y*N+x;
    }
    
    public int convertScreenToCell(float x, float y) {
    	// N*N is the "outside" result, which getObject maps to 0.
    	if (x >= W || y >= H || x < 0 || y < 0)
    		return N*N;
    	
    	// Example with W=480 and N=8: x=130 gives 8*130/480 = 2.16, which truncates to column 2.
    	int x0 = (int) (N*x/W);
    	int y0 = (int) (N*y/H);
    	return convertCoordsToNum(x0, y0);
    }
    
    public float [] convertCellToScreen (int num) {
    	
    	int [] xy = convertNumToCoords (num);
    	int x = xy [0];
    	int y = xy [1];
    	// This is the top-left corner of the cell. With W=480 and N=8, column 3 starts at 180.
    	return new float[] {(W / N) * x, (H / N) * y};
    }
    
    /**
     * Collects every cell in a run of at least COUNT_IN_LINE cells equal to this cell, along its
     * row, column and both diagonals. An empty cell gives an empty list. A cell shared by several
     * runs appears once per run.
     */
    public ArrayList<Integer> getNeighbours(int number) {

        int[] converted = convertNumToCoords(number);
        int x = converted[0];
        int y = converted[1];
        int target = cells[x][y];
        int next = 0;
        int coord = 0;
        
		ArrayList<Integer> list = new ArrayList<Integer> ();
		ArrayList<Integer> temp = new ArrayList<Integer> ();
		
        if(target != EMPTY) {
            for(int i = 0; i < 4; i++) {
                int count = 0;
                // Row and column scans skip negative offsets and cover indexes 0..N-1. Diagonal
                // scans use the offset from (x, y), so the range -N..N-1 reaches both ends.
                for(int line = -N; line < N; line++) {
                    switch(i) {
                        case(0): { // row
                        	if (line < 0) continue;
                            next = cells[line][y];
                            coord = y * N + line; //(line, y)
                            break;
                        }
                        case(1): { // column
                        	if (line < 0) continue;
                            next = cells[x][line];
                            coord = line * N + x; //(x, line)
                            break;
                        }
                        case(2): { // main diagonal
                        	if (x+line < 0 || x+line >= N || y+line<0 || y+line>=N)
                        		continue;
                            next = cells[x+line][y+line];
                            coord = (y+line) * N + (x+line); //(x+line, y+line)
                            break;
                        }
                        case(3): { // anti-diagonal
                        	if (x-line < 0 || x-line >= N || y+line<0 || y+line>=N)
                        		continue;
                            next = cells[x-line][y+line];
                            coord = (y+line) * N + (x-line); //(x-line, y+line)
                            break;
                        }
                    }
                    if(next == target) {
                        count++;
                        temp.add(coord);
                    }
                    else if(count >= COUNT_IN_LINE) {
                        break;
                    }
                    else {
                        count = 0;
                        temp.clear();
                    }
                }
                if(count >= COUNT_IN_LINE) {
                	list.addAll(temp);
                }
                temp.clear();
            }
        }

        return list;
    }
    
    public ArrayList<Integer> getFreeCells() {
    	ArrayList<Integer> list = new ArrayList<Integer>();
    	for(int i = 0; i < N; i++)
    		for (int j=0; j<N; j++)
    			if (cells[i][j] == EMPTY)
    				list.add(this.convertCoordsToNum(i, j));
		return list;
    }
    
    /**
     * Also wipes the undo copy, so undo after clear gives an empty board.
     */
    public void clear() {
    	for (int i=0; i<N; i++) {
    		for (int j=0; j<N; j++) {
    			cells[i][j] = EMPTY;
    			cells2[i][j] = EMPTY;
    		}
    	}
    }
    
	public int[][] getBoard() {
		// This returns the live array, not a copy. Writes through it change the board.
		return cells;
	}
    
    /**
     * Only one undo level exists. Each call overwrites the previous snapshot.
     */
    public void remember() {
    	for (int i=0; i<N; i++) {
    		for (int j=0; j<N; j++) {
    			cells2[i][j] = cells[i][j];
    		}
    	}
    }
    
    public void undo() {
    	for (int i=0; i<N; i++) {
    		for (int j=0; j<N; j++) {
    			cells[i][j] = cells2[i][j];
    		}
    	}
    }
    
    public void save(SharedPreferences pref) {
    	String str1 = "";
    	String str2 = "";
    	for (int i=0; i<N; i++) {
    		for (int j=0; j<N; j++) {
    			// One character per cell in [i][j] order, so each value must be a single digit
    			// 0..9 for load to read it back.
    			str1 += String.valueOf(cells[i][j]);
    			str2 += String.valueOf(cells2[i][j]);
    		}
    	}
    	pref.edit().putString("cells", str1).commit();
    	pref.edit().putString("cells2", str2).commit();
    }
    
    public void load(SharedPreferences pref) {
    	String str1 = pref.getString("cells", "");
    	String str2 = pref.getString("cells2", "");
    	for (int i=0; i<N; i++) {
    		for (int j=0; j<N; j++) {
    			// Expects strings of at least N*N characters written by save with the same N. The
    			// value 48 is the character code of '0'.
    			cells[i][j] = str1.getBytes()[i*N+j] - 48; // stored as digit characters, convert them back to numbers
    			cells2[i][j] = str2.getBytes()[i*N+j] - 48; // stored as digit characters, convert them back to numbers
    		}
    	}
    }

}
