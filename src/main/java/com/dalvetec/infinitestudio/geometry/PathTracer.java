package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.FileManager;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Path subclass that records every drawing call in parts alongside the native path, so the
 * geometry can be copied, transformed, counted and saved. Each moveTo or add-shape call opens a
 * new part; line, quad, cubic and close calls append to the last part. Locks are taken in the
 * order this, then parts.
 */
public class PathTracer extends Path implements Comparable< PathTracer >{
	/**
	 * Direction is stored as a float flag for the shape records: Path.Direction.CW maps to 0,
	 * anything else to 1.
	 */
	private static final float CCW = 1.0f;
	private static final float CW = 0.0f;
	public static final int INTERSECT = 0;
	public static final int UNION = 1;
	public static final int DIFFERENCE = 2;
	public static final int XOR = 3;
	
	/**
	 * One recorded drawing step; type holds one of the codes below and getData the coordinates
	 * that the indexing methods read.
	 */
	public abstract class PathObject{
		public int type;
		public static final int CLOSE = 0;
		public static final int MOVE_TO = 1;
		public static final int LINE_TO = 2;
		public static final int QUAD_TO = 3;
		public static final int CUBIC_TO = 4;
		public static final int ARC = 5;
		public static final int OVAL = 6;
		public static final int RECT = 7;
		public static final int ROUND_RECT = 8;
		public abstract float[] getData();
		public abstract void addToPath(Path p);
		public abstract void transform(Matrix matrix);
		public abstract PathObject copy();
		public void save(FileWriter writer) throws IOException{}
		public void save(FileOutputStream writer) throws IOException{}
		public abstract String toSVG();
		public void toEPS(FileWriter writer) throws IOException{}
		public ArrayList< Line > getLineSegments( Point prev, Point last ){ return null; }
		protected float quality = 4;
		public List< Point > getPoints(){ return null; }
	}
	
	public int id = 0;
	/**
	 * True after a close or an added shape, so the next segment call first records a move to the
	 * origin and has a part to land in.
	 */
	private boolean start = true;
	private Point lastPoint = new Point( 0,0 );
	private Point lastMove = new Point( 0,0 );
	public List< List< PathObject > > parts  = Collections.synchronizedList( new ArrayList< List< PathObject > >() );
	
	public PathTracer(){
		super();
	}
	
	/**
	 * Reads "M: x y", "L: x y", "Q: x0 y0 x1 y1" and "C: x0 y0 x1 y1 x2 y2" lines until "END-PATH"
	 * or end of stream; any line starting with "V" closes. The incoming line is overwritten before
	 * use. A line that fails to parse is dropped silently, and tokens are split on single spaces,
	 * so "M: 1  2" yields an empty y and is skipped.
	 */
	public PathTracer( String line, BufferedReader reader ) throws IOException{
		//Constructor for loading from text file.
		
		while( true ){
			line = reader.readLine();
			if( line == null || line.startsWith( "END-PATH" ) ){
				break;
			}
			if( line.startsWith( "M: " ) ){//Move to
				String[] items = line.split( "M: " );
				if( items.length > 1 ){
					items = items[ 1 ].trim().split( " " );
					if( items.length > 1 ){
						String x = items[ 0 ].trim();
						String y = items[ 1 ].trim();
						try{
							this.moveTo( Float.parseFloat( x ), Float.parseFloat( y ) );
						}catch( Exception ex ){ }
					}
				}
			}
			else if( line.startsWith( "L: " ) ){//Line to
				String[] items = line.split( "L: " );
				if( items.length > 1 ){
					items = items[ 1 ].trim().split( " " );
					if( items.length > 1 ){
						String x = items[ 0 ].trim();
						String y = items[ 1 ].trim();
						try{
							this.lineTo( Float.parseFloat( x ), Float.parseFloat( y ) );
						}catch( Exception ex ){ }
					}
				}
			}
			else if( line.startsWith( "Q: " ) ){//Quad to
				String[] items = line.split( "Q: " );
				if( items.length > 1 ){
					items = items[ 1 ].trim().split( " " );
					if( items.length > 3 ){
						String x0 = items[ 0 ].trim();
						String y0 = items[ 1 ].trim();
						String x1 = items[ 2 ].trim();
						String y1 = items[ 3 ].trim();
						try{
							this.quadTo( Float.parseFloat( x0 ), Float.parseFloat( y0 ), Float.parseFloat( x1 ), Float.parseFloat( y1 ) );
						}catch( Exception ex ){ }
					}
				}
			}
			else if( line.startsWith( "C: " ) ){//Cubic to
				String[] items = line.split( "C: " );
				if( items.length > 1 ){
					items = items[ 1 ].trim().split( " " );
					if( items.length > 5 ){
						String x0 = items[ 0 ].trim();
						String y0 = items[ 1 ].trim();
						String x1 = items[ 2 ].trim();
						String y1 = items[ 3 ].trim();
						String x2 = items[ 4 ].trim();
						String y2 = items[ 5 ].trim();
						try{
							this.cubicTo( Float.parseFloat( x0 ), Float.parseFloat( y0 ), Float.parseFloat( x1 ), Float.parseFloat( y1 ), Float.parseFloat( x2 ), Float.parseFloat( y2 ) );
						}catch( Exception ex ){ }
					}
				}
			}
			else if( line.startsWith( "V" ) ){//close
				this.close();
			}
		}
	}
	
	@Override
	public synchronized void addArc(RectF oval, float startAngle, float sweepAngle) {
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new Arc( oval, startAngle, sweepAngle ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addArc(oval, startAngle, sweepAngle);
	}

	@Override
	public synchronized void addCircle(float x, float y, float radius, Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		RectF rect = new RectF( x - radius, y - radius, x + radius, y + radius );
		list.add( new Oval( rect, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addCircle(x, y, radius, dir);
	}

	@Override
	public synchronized void addOval(RectF rect, Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new Oval( rect, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addOval(rect, dir);
	}

	@Override
	public synchronized void addRect(RectF rect, Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new Rect( rect, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addRect(rect, dir);
	}
	
	@Override
	public synchronized void addRect(float left, float top, float right, float bottom, Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new Rect( left, top, right, bottom, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addRect(left, top, right, bottom, dir);
	}

	@Override
	public synchronized void addRoundRect(RectF rect, float[] radii, Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new RoundRect( rect, radii, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addRoundRect(rect, radii, dir);
	}

	@Override
	public synchronized void addRoundRect(RectF rect, float rx, float ry,
			Direction dir) {
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new RoundRect( rect, rx, ry, counterClockWise ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = true;
		super.addRoundRect(rect, rx, ry, dir);
	}

	@Override
	public synchronized void moveTo(float x, float y) {
		List< PathObject > list = new ArrayList< PathObject >();
		list.add( new MoveTo( x, y ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = false;
		lastPoint = new Point( x, y );
		lastMove = new Point( x,y );
		super.moveTo(x, y);
	}

	@Override
	public synchronized void lineTo(float x, float y) {
		synchronized( parts ){
			if( start ){
				List< PathObject > list = new ArrayList< PathObject >();
				list.add( new MoveTo( 0, 0 ) );
				parts.add( list );
				this.moveTo( 0, 0 );
			}
			if( !parts.isEmpty() ){
				parts.get( parts.size()-1 ).add( new LineTo( x, y ) );
			}
			start = false;
			lastPoint = new Point( x, y );
			super.lineTo(x, y);
		}
	}

	@Override
	public synchronized void quadTo(float x1, float y1, float x2, float y2) {
		synchronized( parts ){
			if( start ){
				List< PathObject > list = new ArrayList< PathObject >();
				list.add( new MoveTo( 0, 0 ) );
				parts.add( list );
				this.moveTo( 0, 0 );
			}
			parts.get( parts.size()-1 ).add( new QuadTo( x1, y1, x2, y2 ) );
			start = false;
			lastPoint = new Point( x2, y2 );
			super.quadTo(x1, y1, x2, y2);
		}
	}

	@Override
	public synchronized void cubicTo(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		synchronized( parts ){
			if( start ){
				List< PathObject > list = new ArrayList< PathObject >();
				list.add( new MoveTo( 0, 0 ) );
				parts.add( list );
				this.moveTo( 0, 0 );
			}
			parts.get( parts.size()-1 ).add( new CubicTo( x1, y1, x2, y2, x3, y3 ) );
			start = false;
			lastPoint = new Point( x3, y3 );
			super.cubicTo(x1, y1, x2, y2, x3, y3);
		}
	}

	@Override
	public synchronized void close() {
		synchronized( parts ){
			// With no parts nothing is recorded and the native path is not closed either.
			if( parts.isEmpty() ) return;
			parts.get( parts.size()-1 ).add( new Close() );
			start = true;
			// After a close the pen returns to the start of the sub-path, which later relative
			// calls build on.
			lastPoint = new Point( lastMove.x, lastMove.y );
			super.close();
		}
	}

	@Override
	public synchronized void rMoveTo(float dx, float dy) {
		Point p = this.getPreviousPoint();
		List< PathObject > list = new ArrayList< PathObject >();
		// Relative offsets are resolved against lastPoint because parts stores absolute
		// coordinates; with lastPoint at (10,5), rMoveTo(3,-2) records MoveTo(13,3).
		list.add( new MoveTo( p.x + dx, p.y + dy ) );
		synchronized( parts ){
			parts.add( list );
		}
		start = false;
		lastPoint = new Point( p.x + dx, p.y + dy );
		lastMove = new Point( p.x + dx, p.y + dy );
		super.rMoveTo(dx, dy);
	}

	@Override
	public synchronized void rLineTo(float dx, float dy) {
		synchronized( parts ){
			Point p = this.getPreviousPoint();
			if( !parts.isEmpty() ){
				parts.get( parts.size()-1 ).add( new LineTo( p.x + dx, p.y + dy ) );
			}
			start = false;
			lastPoint = new Point( p.x + dx, p.y + dy );
			super.rLineTo(dx, dy);
		}
	}

	@Override
	public synchronized void rQuadTo(float dx1, float dy1, float dx2, float dy2) {
		synchronized( parts ){
			Point p = this.getPreviousPoint();
			if( !parts.isEmpty() ){
				parts.get( parts.size()-1 ).add( new QuadTo( p.x + dx1, p.y + dy1, p.x + dx2, p.y + dy2 ) );
			}
			start = false;
			lastPoint = new Point( p.x + dx2, p.y + dy2 );
			super.rQuadTo(dx1, dy1, dx2, dy2);
		}
	}

	@Override
	public synchronized void rCubicTo(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		synchronized( parts ){
			Point p = this.getPreviousPoint();
			if( !parts.isEmpty() ){
				parts.get( parts.size()-1 ).add( new CubicTo( p.x + x1, p.y + y1, p.x + x2, p.y + y2, p.x + x3, p.y + y3 ) );
			}
			start = false;
			lastPoint = new Point( p.x + x3, p.y + y3 );
			super.rCubicTo(x1, y1, x2, y2, x3, y3);
		}
	}
	
	public synchronized Point getPreviousPoint( ){
		return lastPoint;
	}
	
	@Override
	public void transform( Matrix matrix ){
		synchronized( this ){
			synchronized( parts ){
				Iterator< List< PathObject > > i = parts.iterator();
				while( i.hasNext() ){
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject s = j.next();
						s.transform( matrix );
					}
				}
				super.transform( matrix );
			}
		}
	}
	
	@Override
	public synchronized void rewind( ){
		synchronized( parts ){
			parts.clear();
			super.rewind();
		}
	}
	
	@Override
	public synchronized void reset( ){
		synchronized( parts ){
			parts.clear();
			super.reset();
		}
	}
	
	/**
	 * Copies each record before transforming it so this path stays unchanged; dest is rewound
	 * first, so its old contents are lost.
	 */
	public void transform( Matrix matrix, PathTracer dest ){
		synchronized( this ){
			synchronized( parts ){
				dest.rewind();
				Iterator< List< PathObject > > i = parts.iterator();
				while( i.hasNext() ){
					dest.parts.add( new ArrayList< PathObject >() );
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject s = j.next();
						PathObject copy = s.copy();
						copy.transform( matrix );
						dest.parts.get( dest.parts.size()-1 ).add( copy );
					}
				}
				super.transform( matrix, dest );
			}
		}
	}
	
	public void translate( float dx, float dy ){
		Matrix move = new Matrix( );
		move.setTranslate( dx, dy );
		transform( move );
	}
	
	/**
	 * Flattens every part of src into one new part; a src with parts of 3 and 2 records adds a
	 * single part of 5.
	 */
	public void addPath( PathTracer src ){
		synchronized( this ){
			synchronized( parts ){
				List< PathObject > list = new ArrayList< PathObject >();
				Iterator< List< PathObject > > i = src.parts.iterator();
				while( i.hasNext() ){
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject s = j.next();
						list.add( s.copy() );
					}
				}
				parts.add( list );
				start = true;
				super.addPath( src );
			}
		}
	}
	
	/**
	 * Replays src through the public drawing calls. Only move, line, quad and cubic records are
	 * replayed; close and shape records are skipped. With immediate set, moves are dropped so the
	 * segments continue the current sub-path.
	 */
	public void addToPath( PathTracer src, boolean immediate ){
		synchronized( this ){
			synchronized( parts ){
				Iterator< List< PathObject > > i = src.parts.iterator();
				while( i.hasNext() ){
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject s = j.next();
						float[] data = s.getData();
						switch( s.type ){
						case PathObject.MOVE_TO:
							if( !immediate ){
								this.moveTo( data[ 0 ], data[ 1 ] );
							}
							break;
						case PathObject.LINE_TO:
							this.lineTo( data[ 0 ], data[ 1 ] );
							break;
						case PathObject.QUAD_TO:
							this.quadTo( data[ 0 ], data[ 1 ], data[ 2 ], data[ 3 ] );
							break;
						case PathObject.CUBIC_TO:
							this.cubicTo( data[ 0 ], data[ 1 ], data[ 2 ], data[ 3 ], data[ 4 ], data[ 5 ] );
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Joins src on with a straight line from the current end to the start of src's first part.
	 * start is cleared first so the lineTo does not insert a move to the origin.
	 */
	public synchronized void linearConcat( PathTracer src ){
		synchronized( parts ){
			if( src.parts.isEmpty() ) return;
			if( src.parts.get( 0 ).isEmpty() )return;
			Point d = this.getStart( src.parts.get( 0 ) );
			start = false;
			if( d == null ) return;
			this.lineTo( d.x, d.y );
			this.addToPath(src, true );
		}
	}
	
	public synchronized void cubicConcat( PathTracer src ){
		synchronized( parts ){
			if( src.parts.isEmpty() ) return;
			if( parts.isEmpty() ) return;
			List< PathObject > o = parts.get( parts.size()-1 );
			this.getPoint( o, this.getPoints()-1 );
			this.getEnd( o, true );
			this.getStart( src.parts.get( 0 ) );
			this.getPoint( src.parts.get( 0 ), 2 );
		}
	}
	
	/**
	 * Counts points the way getPoint indexes them: 1 for a move, line or close, 2 for a quad, 3
	 * for a cubic, 0 for shapes. Move, line, quad, close gives 5.
	 */
	public int getPoints(){
		synchronized( this ){
			synchronized( parts ){
				int count = 0;
				Iterator< List< PathObject > > i = parts.iterator();
				while( i.hasNext() ){
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject o = j.next();
						switch( o.type ){
							case PathObject.MOVE_TO:
								count++;
								break;
							case PathObject.LINE_TO:
								count += 1;
								break;
							case PathObject.QUAD_TO:
								count += 2;
								break;
							case PathObject.CUBIC_TO:
								count += 3;
								break;
							case PathObject.CLOSE:
								count++;
								break;
						}
					}
				}
				return count;
			}
		}
	}
	
	/**
	 * Returns the n-th point of one part in the same numbering as getPoints, or null when n is
	 * past the end. For [MoveTo, CubicTo] n=3 is the cubic end point (data 4 and 5); a close
	 * returns the part's start.
	 */
	public Point getPoint( List< PathObject > o, int n ){
		synchronized( this ){
			if( o.isEmpty() ) return null;
			int count = 0;
			Iterator< PathObject > j = o.iterator();
			while( j.hasNext() ){
				PathObject k = j.next();
				float[] data = k.getData();
				switch( k.type ){
					case PathObject.MOVE_TO:
						if( count == n ){
							return new Point( data[ 0 ], data[ 1 ] );
						}
						count++;
						break;
					case PathObject.LINE_TO:
						if( count == n ){
							return new Point( data[ 0 ], data[ 1 ] );
						}
						count += 1;
						break;
					case PathObject.QUAD_TO:
						if( count == n ){
							return new Point( data[ 0 ], data[ 1 ] );
						}
						count += 1;
						if( count == n ){
							return new Point( data[ 2 ], data[ 3 ] );
						}
						count += 1;
						break;
					case PathObject.CUBIC_TO:
						if( count == n ){
							return new Point( data[ 0 ], data[ 1 ] );
						}
						count += 1;
						if( count == n ){
							return new Point( data[ 2 ], data[ 3 ] );
						}
						count += 1;
						if( count == n ){
							return new Point( data[ 4 ], data[ 5 ] );
						}
						count += 1;
						break;
					case PathObject.CLOSE:
						if( count == n ){
							return getStart( o );
						}
						count += 1;
							break;
				}
			}
			return null;
		}
	}
	
	/**
	 * A part not opening with a move, such as an added shape, is treated as starting at the
	 * origin.
	 */
	public Point getStart( List< PathObject > o ){
		if( o.isEmpty() ) return null;
		PathObject first = o.get( 0 );
		float[] data = first.getData();
		if( first.type == PathObject.MOVE_TO ){
			return new Point( data[ 0 ], data[ 1 ] );
		}else{
			return new Point( 0, 0 );
		}
	}
	
	public synchronized Point getEndPoint( boolean closeLoop ){
		synchronized( parts ){
			if( parts.isEmpty() ) return null;
			return getEnd( parts.get( parts.size()-1 ), closeLoop );
		}
	}
	
	public synchronized Point getStartPoint(){
		synchronized( parts ){
			if( parts.isEmpty() ) return null;
			return getStart( parts.get( parts.size()-1 ) );
		}
	}
	
	/**
	 * Looks only at the last record of the last part.
	 */
	public synchronized boolean isClosed(){
		synchronized( parts ){
			if( parts.isEmpty() ) return false;
			List< PathObject >  part = parts.get( parts.size()-1 );
			return part.get( part.size()-1 ).type == PathObject.CLOSE;
		}
	}
	
	/**
	 * Requires at least one part. Drops a trailing close and then rebuilds from the records.
	 */
	public synchronized void unClose( ){
		synchronized( parts ){
			List< PathObject > part = parts.get( parts.size()-1 );
			if( part.get( part.size()-1 ).type == PathObject.CLOSE ){
				part.remove( part.size()-1 );
			}
			this.reconstruct();
		}
	}
	
	/**
	 * With closeLoop false, trailing close records are skipped so the last drawn point is
	 * returned; with it true a trailing close gives the part's start. Shape records give null.
	 */
	public Point getEnd( List< PathObject > o, boolean closeLoop ){
		if( o.isEmpty() ) return null;
		PathObject last = o.get( o.size()-1 );
		if( !closeLoop ){
			//Roll back until not close
			int i = o.size()-2;
			while( last.type == PathObject.CLOSE && i >= 0 ){
				last = o.get( i-- );
			}
			
		}
		float[] data = last.getData();
		switch( last.type ){
			case PathObject.CLOSE:
				return getStart( o );
			case PathObject.MOVE_TO:
				return new Point( data[ 0 ], data[ 1 ] );
			case PathObject.LINE_TO:
				return new Point( data[ 0 ], data[ 1 ] );
			case PathObject.QUAD_TO:
				return new Point( data[ 2 ], data[ 3 ] );
			case PathObject.CUBIC_TO:
				return new Point( data[ 4 ], data[ 5 ] );
		}
		return null;
	}
	
	/**
	 * The clip is the vector rect with coordinates truncated to ints, so a left of 10.7 becomes
	 * 10; only path area inside that clip counts toward the bounds.
	 */
	public android.graphics.Rect computeBoundsByRegion( RectF vector ){
		Region r = new Region();
		r.set( (int)vector.left, (int)vector.top, (int)vector.right, (int)vector.bottom );
		r.setPath( this, r );
		return r.getBounds();
	}
	
	/**
	 * Replaces parts with copies of src's records so later edits to either path do not reach the
	 * other. Locks the src object, not src.parts.
	 */
	public void set( PathTracer src ){
		synchronized( this ){
			if( src == null ) return;
			synchronized( parts ){
				synchronized( src ){
					this.parts.clear();
					Iterator< List< PathObject > > i = src.parts.iterator();
					while( i.hasNext() ){
						this.parts.add( new ArrayList< PathObject >() );
						Iterator< PathObject > j = i.next().iterator();
						while( j.hasNext() ){
							PathObject s = j.next();
							this.parts.get( this.parts.size()-1 ).add( s.copy() );
						}
					}
					super.set( src );
				}
			}
		}
	}
	
	public static void save( Context context, PathTracer src, String name ) throws IOException{
		synchronized( PathTracer.class ){
			FileOutputStream fos = FileManager.getFileOutputStream( FileManager.getShapesPath(), name + ( ( name.endsWith( ".path" ) )? "" : ".path" ) );
			FileWriter fileWriteOut = new FileWriter( fos.getFD() );
			BufferedWriter dataOut = new BufferedWriter( fileWriteOut );
			if( src.parts.isEmpty() ) return;
			Iterator< List< PathObject > > i = src.parts.iterator();
			while( i.hasNext() ){
				Iterator< PathObject > j = i.next().iterator();
				while( j.hasNext() ){
					PathObject s = j.next();
					dataOut.write( "@" );
					dataOut.write( Integer.toString( s.type ) );
					for( Float f : s.getData() ){
						dataOut.write( ":" );
						dataOut.write( Float.toString( f ) );
					}
				}
			}
			dataOut.flush();
			dataOut.close();
			fileWriteOut.flush();
			fileWriteOut.close();
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Same record format as the static save; the caller owns the writer and must flush and close
	 * it.
	 */
	public void save( BufferedWriter dataOut ) throws IOException{
		synchronized( this ){
			synchronized( parts ){
				if( parts.isEmpty() ) return;
				Iterator< List< PathObject > > i = parts.iterator();
				while( i.hasNext() ){
					Iterator< PathObject > j = i.next().iterator();
					while( j.hasNext() ){
						PathObject s = j.next();
						dataOut.write( "@" );
						dataOut.write( Integer.toString( s.type ) );
						for( Float f : s.getData() ){
							dataOut.write( ":" );
							dataOut.write( Float.toString( f ) );
						}
					}
				}
			}
		}
	}
}
