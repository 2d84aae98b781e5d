/*
 * Records every call made on this android.graphics.Path as data, so the geometry can be read back,
 * edited, saved and combined as well as drawn. Each moveTo and each add-shape call opens a new
 * part in parts, while lineTo, quadTo, cubicTo and close append PathObject records to the last
 * part and then forward to the native Path. Node-editing methods change the records and call
 * reconstruct so that the native path follows them. The records feed text, binary, SVG and EPS
 * writers with matching loaders, and getPathSegments turns them into PathSegment lines and Bézier
 * curves for hit testing, intersection, cutting and boolean operations. Most methods lock the
 * instance first and then parts.
 */
package com.dalvetec.infinitestudio.geometry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.image.eps.EPSUtils;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Instances sort by id through compareTo, and the overridden Path drawing calls change the native
 * geometry and the records in parts together.
 */
public class PathTracer extends Path implements Comparable< PathTracer >{
	/**
	 * Direction codes stored as the last value of oval, rect and round-rect records;
	 * createPathFromString maps 0.0 back to CW and any other value to CCW.
	 */
	private static final float CCW = 1.0f;
	private static final float CW = 0.0f;
	/**
	 * Operation codes for booleanOp, whose switch tests the same values 0 to 3.
	 */
	public static final int INTERSECT = 0;
	public static final int UNION = 1;
	public static final int DIFFERENCE = 2;
	public static final int XOR = 3;
	
	/**
	 * One recorded drawing step. The type field selects how getData lays out its floats: none for
	 * a close, x and y for a move or line, control then end for a quad, two controls then end for
	 * a cubic, and box coordinates plus angles, direction or radii for the shapes.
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
		/**
		 * Returns an independent record with equal values; set, addPath and transform(Matrix,
		 * PathTracer) use it so the destination does not share records with the source.
		 */
		public abstract PathObject copy();
		/**
		 * Both save overloads write nothing unless a subclass overrides them, so shape records
		 * leave no bytes in the binary format and an empty line in the text format.
		 */
		public void save(FileWriter writer) throws IOException{}
		public void save(FileOutputStream writer) throws IOException{}
		public abstract String toSVG();
		public void toEPS(FileWriter writer) throws IOException{}
		/**
		 * Flattens the record into straight lines; the first argument is the sub-path start and
		 * the second the current position, and subclasses move both in place. The default null
		 * means the record adds no lines.
		 */
		public ArrayList< Line > getLineSegments( Point prev, Point last ){ return null; }
		/**
		 * Flattening divisor: curves get one line per quality units of control-polygon length, so
		 * the default of 4 turns a 40 unit control polygon into 10 lines.
		 */
		protected float quality = 4;
		/**
		 * Subclasses return a new list holding their own Point fields, so changing a returned
		 * point edits the record; null means the record has no editable points.
		 */
		public List< Point > getPoints(){ return null; }
	}
	
	/**
	 * Sort key read by compareTo.
	 */
	public int id = 0;
	/**
	 * True when no open part can take a segment: after construction, close, addPath or any
	 * add-shape call. The next lineTo, quadTo or cubicTo then starts from a move to the origin.
	 */
	private boolean start = true;
	/**
	 * End point of the last recorded segment, the base that the relative r-methods add their
	 * offsets to.
	 */
	private Point lastPoint = new Point( 0,0 );
	/**
	 * Start of the current sub-path; close moves lastPoint back here.
	 */
	private Point lastMove = new Point( 0,0 );
	/**
	 * The outer list is synchronized, but the inner lists are plain ArrayLists, so code that
	 * touches them holds the parts lock.
	 */
	public List< List< PathObject > > parts  = Collections.synchronizedList( new ArrayList< List< PathObject > >() );
	
	public PathTracer(){
		super();
	}
	
	/**
	 * Reads records in the format written by save(FileWriter) until an END-PATH line or the end of
	 * the stream. The line argument is overwritten by the first readLine, so the caller's current
	 * line, such as the PATH header, is not parsed.
	 */
	public PathTracer( String line, BufferedReader reader ) throws IOException{
		//Constructor for loading from text file.
		
		while( true ){
			line = reader.readLine();
			if( line == null || line.startsWith( "END-PATH" ) ){
				break;
			}
			if( line.startsWith( "M: " ) ){//Move to
				// Splitting on the prefix leaves the coordinates in the second item, so "M: 3.0
				// 4.5" gives "3.0 4.5" and then the fields 3.0 and 4.5.
				String[] items = line.split( "M: " );
				if( items.length > 1 ){
					items = items[ 1 ].trim().split( " " );
					// Lines with fewer fields than the command needs are skipped, and the empty
					// catch drops lines whose numbers do not parse, so a damaged line loses only
					// that one step.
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
				// A V line closes the current sub-path, matching what Close.save(FileWriter)
				// writes.
				this.close();
			}
		}
	}
	
	/**
	 * Each add-shape override stores the shape as a one-record part and sets start, so a later
	 * lineTo does not append to the shape's part.
	 */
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
		// Path.Direction is reduced to the float code CW (0.0) or CCW (1.0) that the record keeps.
		float counterClockWise = ( dir.compareTo( Path.Direction.CW ) == 0 ) ? CW : CCW;
		List< PathObject > list = new ArrayList< PathObject >();
		// The circle is kept as its bounding box, so a circle at (10,10) with radius 5 is stored
		// as an Oval record over 5,5,15,15 and reloads as an oval.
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

	/**
	 * Always opens a new part, even when the previous part holds only a move, and resets both
	 * lastPoint and lastMove.
	 */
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
			// With no open part a move to the origin is recorded first and moveTo(0,0) is called,
			// so the line is appended to the part that moveTo opened. The lock on parts is
			// reentrant, so the nested moveTo call does not block.
			if( start ){
				List< PathObject > list = new ArrayList< PathObject >();
				list.add( new MoveTo( 0, 0 ) );
				parts.add( list );
				this.moveTo( 0, 0 );
			}
			// The record is skipped only when parts is empty; the native lineTo still runs.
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
			// The curve's end point, not its control, becomes the base for later relative calls.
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
			// With no parts the call returns before super.close, so the native path is not closed
			// either.
			if( parts.isEmpty() ) return;
			parts.get( parts.size()-1 ).add( new Close() );
			start = true;
			// After a close the pen sits at the sub-path start, so relative calls that follow are
			// measured from lastMove.
			lastPoint = new Point( lastMove.x, lastMove.y );
			super.close();
		}
	}

	/**
	 * Relative calls are stored with absolute coordinates: with lastPoint at (10,20),
	 * rMoveTo(5,-5) records a move to (15,15).
	 */
	@Override
	public synchronized void rMoveTo(float dx, float dy) {
		Point p = this.getPreviousPoint();
		List< PathObject > list = new ArrayList< PathObject >();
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
			// An empty record list leaves the record unwritten while the native rLineTo still
			// runs.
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

	/**
	 * All three points are offsets from the same starting point, as Path.rCubicTo takes them, so
	 * with lastPoint (1,1) and offsets (2,0), (4,0), (6,0) the record holds (3,1), (5,1), (7,1).
	 */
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
	
	/**
	 * Changes the records in place, then applies the matrix to the native path, holding both locks
	 * across the two steps.
	 */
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
	
	/**
	 * Clears the records along with the native path; start, lastPoint and lastMove keep their
	 * values.
	 */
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
	 * Writes the transformed geometry into dest and leaves this path as it is: dest's records are
	 * cleared and refilled with transformed copies, one dest part per source part, before
	 * Path.transform fills dest's native path.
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
	
	/**
	 * Moves every record and the native path by dx, dy through transform.
	 */
	public void translate( float dx, float dy ){
		Matrix move = new Matrix( );
		move.setTranslate( dx, dy );
		transform( move );
	}
	
	/**
	 * Copies all of src's records, from every part, into one new part here, so a source with three
	 * sub-paths becomes a single part; start is set so a following segment opens its own part.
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
	 * Replays src's records through this path's own drawing methods, so both the records and the
	 * native path grow. With immediate true the moves are skipped and src's segments continue from
	 * the current point; close and shape records have no case and are dropped.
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
	 * Joins src onto the end of this path with a straight line from the current point to the start
	 * of src's first part, then appends src without its moves. An empty src, or an empty first
	 * part, leaves this path unchanged.
	 */
	public synchronized void linearConcat( PathTracer src ){
		synchronized( parts ){
			if( src.parts.isEmpty() ) return;
			if( src.parts.get( 0 ).isEmpty() )return;
			Point d = this.getStart( src.parts.get( 0 ) );
			// Clearing start first keeps lineTo from inserting a move to the origin, so the
			// joining line continues the last part.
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
	 * Counts points across all parts: one per move, line and close, two per quad, three per cubic
	 * and none for shapes. A part M, L, C, Z counts 1 + 1 + 3 + 1 = 6.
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
	 * Returns point n of one part using the numbering of getPoints, so in M(0,0), Q(1,1,2,0), n =
	 * 2 gives the quad's end (2,0). A close answers with the part start; n past the last point
	 * gives null.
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
	 * The first record's point when it is a move, otherwise (0,0); an empty part gives null.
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
	
	/**
	 * Reads only the last part; closeLoop is passed on to getEnd.
	 */
	public synchronized Point getEndPoint( boolean closeLoop ){
		synchronized( parts ){
			if( parts.isEmpty() ) return null;
			return getEnd( parts.get( parts.size()-1 ), closeLoop );
		}
	}
	
	/**
	 * Start of the last part only, or null when there are no parts.
	 */
	public synchronized Point getStartPoint(){
		synchronized( parts ){
			if( parts.isEmpty() ) return null;
			return getStart( parts.get( parts.size()-1 ) );
		}
	}
	
	/**
	 * True only when the last record of the last part is a close.
	 */
	public synchronized boolean isClosed(){
		synchronized( parts ){
			if( parts.isEmpty() ) return false;
			List< PathObject >  part = parts.get( parts.size()-1 );
			return part.get( part.size()-1 ).type == PathObject.CLOSE;
		}
	}
	
	/**
	 * Drops a trailing close from the last part and rebuilds the native path from the records.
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
	 * End point of one part. With closeLoop false trailing closes are skipped, so M(1,1), L(5,1),
	 * Z ends at (5,1); with closeLoop true the close counts and the end is the start, (1,1). Shape
	 * records give null.
	 */
	public Point getEnd( List< PathObject > o, boolean closeLoop ){
		if( o.isEmpty() ) return null;
		PathObject last = o.get( o.size()-1 );
		if( !closeLoop ){
			//Roll back until not close
			int i = o.size()-2;
			// The i >= 0 guard stops the walk at the first record; a part of only closes then
			// falls through to the CLOSE case and returns its start.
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
	 * Returns the bounds of the path clipped to vector, after vector is cut to whole numbers by
	 * the int casts, so 10.7 becomes 10.
	 */
	public android.graphics.Rect computeBoundsByRegion( RectF vector ){
		Region r = new Region();
		r.set( (int)vector.left, (int)vector.top, (int)vector.right, (int)vector.bottom );
		r.setPath( this, r );
		return r.getBounds();
	}
	
	/**
	 * Deep copy of src: records are copied one by one and Path.set copies the native geometry. A
	 * null src leaves this path as it is, and the src lock is taken inside this path's locks.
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
			fileWriteOut.close();
			fos.flush();
			fos.close();
		}
	}
	
	/**
	 * Same text as the static save, written to a writer the caller owns: nothing is flushed or
	 * closed here.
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

	/**
	 * Reads the whole .path file, parses it with createPathFromString and copies the result into
	 * path with set.
	 */
	public static void load(Context context, PathTracer path, String path_name) throws IOException{
		synchronized(PathTracer.class){
			if(!path_name.endsWith(".path"))
				path_name += ".path";

			FileInputStream fis = FileManager.getFileInputStream(FileManager.getShapesPath(), path_name);
			BufferedInputStream dis = new BufferedInputStream(fis);
			// The buffer holds exactly the file's byte count, so the byte-by-byte reads below fill
			// it.
			ByteBuffer buffer = ByteBuffer.wrap(new byte[(int) fis.getChannel().size()]);
			int read = 0;
			while (read != -1){
				read = dis.read();
				if(read != -1)
					buffer.put((byte) read);
			}
			path.set(createPathFromString(new String(buffer.array())));
			dis.close();
			fis.close();
		}
	}

	/**
	 * Binary counterpart of load: reads a .shape file in the layout written by
	 * save(FileOutputStream) and copies the parsed path into path. An empty file leaves path
	 * unchanged.
	 */
	public static void load2(Context context, PathTracer path, String path_name) throws IOException{
		synchronized(PathTracer.class){
			if(!path_name.endsWith(".shape"))
				path_name += ".shape";

			FileInputStream fis = FileManager.getFileInputStream(FileManager.getShapesPath(), path_name);
			BufferedInputStream dis = new BufferedInputStream(fis);
			fis.getChannel().size();
			ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
			// mark(4) lets reset return to the start after the four-byte peek.
			dis.mark(4);
			int read = dis.read();
			buffer.put((byte)read);
			if(read != -1){
				for(int i = 1; i < 4; i++){
					buffer.put((byte) dis.read());
				}
				// The first 4 bytes are the part count, which load reads itself: peek, then reset.
				buffer.rewind();
				buffer.getInt();
				buffer.rewind();
				dis.reset();
				PathTracer pt = new PathTracer();
				pt.load(dis, ByteBuffer.allocate(4));
				path.set(pt);
				dis.close();
				fis.close();
			}

		}
	}

	@Override
	public String toString()
	{
		synchronized(this){
			synchronized(parts)
			{
				String s = "";
				for(List<PathObject> po : parts)
				{
					for(PathObject pathObject : po)
					{
						s += "@";
						s += pathObject.type;
						float[] f = pathObject.getData();
						for(float f2 : f)
							s += ":" + f2;
					}
				}
				return s;
			}
		}
	}

	/**
	 * Same text as toString(), but it locks the class instead of the path.
	 */
	public static String toString(PathTracer pt)
	{
		synchronized(PathTracer.class){
			String s = "";
			for(List<PathObject> po : pt.parts)
			{
				for(PathObject pathObject : po)
				{
					s += "@";
					s += pathObject.type;
					float[] f = pathObject.getData();
					for(float f2 : f)
						s += ":" + f2;
				}
			}
			return s;
		}
	}

	/**
	 * Based on a point returns whether or not that point can be converted from a node to a curve or rotated from a curve
	 * @param point the node to query
	 * @return whether that point is in a convertable state
	 */
	public boolean isConvertable(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points != null)
						for(Point p2 : points)
						{
							// Matches by identity, so point must be an object taken from
							// getMoveablePoints or getPoints, not an equal copy.
							if(p2 == point)
							{
								switch(p.type)
								{
									case PathObject.MOVE_TO: return false;
									case PathObject.LINE_TO: return true;
									// A quad converts only when point is its end point, not its
									// control; a cubic likewise only at its end point. Moves never
									// convert.
									case PathObject.QUAD_TO:
									{
										List<Point> p1 = p.getPoints();
										if(p1 != null && !p1.isEmpty())
											return point == p1.get(1);
										return false;
									}
									case PathObject.CUBIC_TO:
									{
										List<Point> p1 = p.getPoints();
										if(p1 != null && !p1.isEmpty())
											return point == p1.get(2);
										return false;
									}
									default:
								}
							}
						}
					}
				}
				return false;
			}
		}
	}

	public void convertToAngle(Point point)
	{
		synchronized(this)
		{
			synchronized(parts)
			{
				// The search matches coordinates by value and takes the first record, in part
				// order, that holds such a point.
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if(startPartIndex != -1 && startIndex != -1){
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type){
						// The line keeps its record, and a record after it that has points is
						// replaced by a straight LineTo to its own end point.
						case PathObject.LINE_TO:
							PathObject current = part.remove(startIndex);
							List<Point> nextlist = current.getPoints();
							PathObject next;
							if(startIndex < part.size()) {
								next = part.remove(startIndex);
								if(next != null){
									List<Point> nextlist2 = next.getPoints();
									if(nextlist2 != null && !nextlist2.isEmpty()){
										Point p = nextlist.get(0);
										Point q = nextlist2.get(nextlist2.size() - 1);
										part.add(startIndex, new LineTo(q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							part.add(startIndex, current);
							break;
						// The curve becomes a LineTo to its own end, and a quad or cubic right
						// after it becomes a LineTo to its end as well; any other following record
						// goes back in place. From M(0,0), C(1,1,2,2,3,0), Q(4,1,5,0) and the
						// point (3,0) the part becomes M(0,0), L(3,0), L(5,0).
						case PathObject.CUBIC_TO:
							nextlist = part.remove(startIndex).getPoints();
							if(nextlist != null && !nextlist.isEmpty()) {
								Point p = nextlist.get(2);
								if(startIndex < part.size()) {
									next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist2 = next.getPoints();
										if(nextlist2 != null && !nextlist2.isEmpty()){
											Point q = nextlist2.get(nextlist2.size() - 1);
											part.add(startIndex, new LineTo(q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p.x, p.y));
							}
							break;
						// Same steps as the cubic case, using the quad's end point at index 1.
						case PathObject.QUAD_TO:
							nextlist = part.remove(startIndex).getPoints();
							if(nextlist != null && !nextlist.isEmpty()) {
								Point p = nextlist.get(1);
								if(startIndex < part.size()) {
									next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist2 = next.getPoints();
										if(nextlist2 != null && !nextlist2.isEmpty()){
											Point q = nextlist2.get(nextlist2.size() - 1);
											part.add(startIndex, new LineTo(q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p.x, p.y));
							}
							break;
						case PathObject.MOVE_TO:
							break;
					}
					// The records changed, so the native path is rebuilt from them.
					reconstruct();
				}
			}
		}
	}

	public int convertToCurve(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				// Finds the first record holding a point with these coordinates, turns lines into
				// quads and rewrites what follows a curve, then returns the point's new index
				// among getMoveablePoints, or -1.
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						// The line is replaced by a QuadTo to the same end whose control is
						// Line.getCenter of the previous record's last point and this end; a
						// LINE_TO right after it is likewise replaced by a QuadTo whose control
						// comes from this end and that line's end. With no previous record, or one
						// without points, the control comes from the end point alone.
						case PathObject.LINE_TO:
							List<Point> thislist = part.remove(startIndex).getPoints();
							if(startIndex < part.size()) {
								PathObject next = part.remove(startIndex);
								if(next != null && next.type == PathObject.LINE_TO){
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty()){
										Point p = thislist.get(0);
										Point q = nextlist.get(0);
										Point c = new Line(p, q).getCenter();
										part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							Point q, p = thislist.get(0);
							if(startIndex > 0) {
								PathObject next = part.get(startIndex - 1);
								if(next != null) {
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty())
										q = nextlist.get(nextlist.size() - 1);
									else
										q = p;
								}
								else
									q = p;
							}
							else
								q = p;
							Point c = new Line(q, p).getCenter();
							part.add(startIndex, new QuadTo(c.x, c.y, p.x, p.y));
							reconstruct();
							break;
						// The curve itself stays; only a LINE_TO right after it is swapped for a
						// QuadTo to the same end, with its control from getCenter of this curve's
						// first control and that end. Any other following record goes back
						// unchanged.
						case PathObject.CUBIC_TO:
							PathObject current = part.remove(startIndex);
							thislist = current.getPoints();
							if(thislist != null && !thislist.isEmpty()) {
								p = thislist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && next.type == PathObject.LINE_TO){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point r = thislist.get(0);
											q = nextlist.get(0);
											c = new Line(r, q).getCenter();
											part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, current);
							}
							reconstruct();
							break;
						// Same handling as the cubic case, using the quad's single control.
						case PathObject.QUAD_TO:
							current = part.remove(startIndex);
							thislist = current.getPoints();
							if(thislist != null && !thislist.isEmpty()) {
								p = thislist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && next.type == PathObject.LINE_TO){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point r = thislist.get(0);
											q = nextlist.get(0);
											c = new Line(r, q).getCenter();
											part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, current);
							}
							reconstruct();
							break;
						case PathObject.MOVE_TO:
							break;
					}
				}
			}
			// The index lookup matches by value against the rebuilt point list, so the caller can
			// find the same node after reconstruct replaced the record objects.
			List<Point> plist = getMoveablePoints();
			for(int i = 0; i < plist.size(); i++)
			{
				Point p = plist.get(i);
				if(point.x == p.x && point.y == p.y)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * finds the node based on the parameter and converts it back and forth from a node to a curve
	 * @param point the node to query
	 */
	public void easyConvert(Point point)
	{
		synchronized(this)
		{
			synchronized(parts) {
				int startIndex = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2.x == point.x && p2.y == point.y)
							{
								startIndex = i;
								startPartIndex = j;
								break;
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						// Lines become quads exactly as in convertToCurve.
						case PathObject.LINE_TO:
							List<Point> thislist = part.remove(startIndex).getPoints();
							if(startIndex < part.size()) {
								PathObject next = part.remove(startIndex);
								if(next != null && next.type == PathObject.LINE_TO){
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty()){
										Point p = thislist.get(0);
										Point q = nextlist.get(0);
										Point c = new Line(p, q).getCenter();
										part.add(startIndex, new QuadTo(c.x, c.y, q.x, q.y));
									}
								}
								else
									part.add(startIndex, next);
							}
							Point q, p = thislist.get(0);
							if(startIndex > 0) {
								PathObject next = part.get(startIndex - 1);
								if(next != null) {
									List<Point> nextlist = next.getPoints();
									if(nextlist != null && !nextlist.isEmpty())
										q = nextlist.get(nextlist.size() - 1);
									else
										q = p;
								}
								else
									q = p;
							}
							else
								q = p;
							Point c = new Line(q, p).getCenter();
							part.add(startIndex, new QuadTo(c.x, c.y, p.x, p.y));
							break;
						// Curves become lines exactly as in convertToAngle.
						case PathObject.CUBIC_TO:
							List<Point> plist = part.remove(startIndex).getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(2);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point p3 = nextlist.get(nextlist.size() - 1);
											part.add(startIndex, new LineTo(p3.x, p3.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p2.x, p2.y));
							}
							break;
						case PathObject.QUAD_TO:
							plist = part.remove(startIndex).getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(1);
								if(startIndex < part.size()) {
									PathObject next = part.remove(startIndex);
									if(next != null && (next.type == PathObject.QUAD_TO || next.type == PathObject.CUBIC_TO)){
										List<Point> nextlist = next.getPoints();
										if(nextlist != null && !nextlist.isEmpty()){
											Point p3 = nextlist.get(nextlist.size() - 1);
											part.add(startIndex, new LineTo(p3.x, p3.y));
										}
									}
									else
										part.add(startIndex, next);
								}
								part.add(startIndex, new LineTo(p2.x, p2.y));
							}
							break;
						case PathObject.MOVE_TO:
							break;
					}
					reconstruct();
				}
			}
		}
	}

	public void delete(Point point)
	{
		// Removes the node holding point, found by identity, and patches the part so it still
		// draws; what happens depends on the record's type and on whether another record follows
		// it in the part.
		synchronized(this)
		{
			synchronized(parts)
			{
				int startIndex = -1, startIndex2 = -1;
				int startPartIndex = -1;

				for (int j = 0; j < parts.size(); j++)
				{
					List<PathObject> part = parts.get(j);
					for (int i = 0; i < part.size(); i++)
					{
						PathObject p = part.get(i);

						List<Point> points = p.getPoints();
						if(points == null)
							continue;
						for(Point p2 : points)
						{
							if(p2 == point)
							{
								// startIndex2 is set only when a record follows the match, which
								// tells the cases below whether removing the match would leave a
								// gap.
								if(i <= part.size() - 2) {
									startIndex = i;
									startIndex2 = startIndex + 1;
									startPartIndex = j;
									break;
								}
								else{
									startIndex = i;
									startPartIndex = j;
									break;
								}
							}
						}
						if(startIndex != -1)
							break;
					}
					if(startPartIndex != -1)
						break;
				}

				if (startPartIndex != -1 && startIndex != -1) {
					List<PathObject> part = parts.get(startPartIndex);
					switch (part.get(startIndex).type) {
						// A line is removed outright, so the next segment starts from the previous
						// end.
						case PathObject.LINE_TO:
							PathObject next = part.remove(startIndex);
							break;
						case PathObject.CUBIC_TO:
							next = part.remove(startIndex);
							List<Point> plist = next.getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(0);
								Point p3 = plist.get(1);
								Point p4 = plist.get(2);
								// When a control is deleted, or the cubic is the part's last
								// record, it is replaced by the lower-order quad from
								// getLesserPathObject; deleting the end point of a cubic with a
								// record after it drops the cubic entirely.
								if (p2 == point || p3 == point || startIndex2 == -1) {
									next = getLesserPathObject(next);
									if (next != null) {
										part.add(startIndex, next);
									}
								}
							}
							break;
						case PathObject.QUAD_TO:
							next = part.remove(startIndex);
							plist = next.getPoints();
							if(plist != null && !plist.isEmpty()) {
								Point p2 = plist.get(0);
								Point p3 = plist.get(1);
								// For a quad, deleting its control, or deleting from the last
								// record, gives a LineTo to the same end; deleting the end with a
								// record after it drops the quad.
								if (p2 == point || startIndex2 == -1) {
									next = getLesserPathObject(next);
									if (next != null) {
										part.add(startIndex, next);
									}
								}
							}
							break;
						// Deleting a part's move also removes the record after it and puts a move
						// at that record's end, so M(0,0), L(5,0), L(5,5) becomes M(5,0), L(5,5).
						case PathObject.MOVE_TO:
							next = part.remove(startIndex);
							if(startIndex2 != -1) {
								next = part.remove(startIndex);
								plist = next.getPoints();
								if(plist != null && !plist.isEmpty()){
									Point p2 = plist.get(plist.size() - 1);
									part.add(startIndex, new MoveTo(p2.x, p2.y));
								}
							}
							break;
					}
					reconstruct();
				}
			}
		}
	}

	/**
	 * Lowers a record by one order: a cubic becomes a QuadTo with the same end and its control
	 * from getCenter of the two old controls, a quad becomes a LineTo to its end, and a line
	 * becomes a MoveTo to its end. Other types, and records without points, give null.
	 */
	private PathObject getLesserPathObject(PathObject path)
	{
		if(path == null) return null;
		switch (path.type)
		{
			case PathObject.CUBIC_TO:
				List<Point> plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p = plist.get(0);
					Point p2 = plist.get(1);
					Line l = new Line(p, p2);
					Point m = l.getCenter();
					Point p3 = plist.get(2);
					return new QuadTo(m.x, m.y, p3.x, p3.y);
				}
				break;
			case PathObject.LINE_TO:
				plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p2 = plist.get(0);
					return new MoveTo(p2.x, p2.y);
				}
				break;
			case PathObject.QUAD_TO:
				plist = path.getPoints();
				if(plist != null && !plist.isEmpty()) {
					Point p2 = plist.get(1);
					return new LineTo(p2.x, p2.y);
				}
				break;
			default:
				return null;
		}
		return null;
	}

	/**
	 * Writes the records as SVG. Runs of move, line, quad, cubic and close records share one path
	 * element; a shape record closes any open element first and then writes its own element. Arc
	 * and round-rect records return null from toSVG and write nothing.
	 */
	public void toSVG(String id, BufferedWriter writer) throws IOException
	{
		synchronized(this) {
			synchronized (parts){
				boolean path_open = false;
				for (List<PathObject> list : parts) {
					for (PathObject p : list) {
						switch (p.type) {
							// MOVE_TO falls through to CLOSE, which puts a space before either
							// command once an element is open, and both fall through again to open
							// an element if none is open. Lines and curves follow the previous
							// command with no separator, giving text such as M1.0,2.0L3.0,4.0 Z.
							case PathObject.MOVE_TO:

							case PathObject.CLOSE:
								if (path_open)
									writer.write(" ");
							case PathObject.LINE_TO:
							case PathObject.CUBIC_TO:
							case PathObject.QUAD_TO:
								if (!path_open) {
									writer.write("<path " + (id != null ? "id=\"" + id + "\" " : "")
											+ "d=" + '"');
									path_open = true;
								}
								break;
							case PathObject.OVAL:
							case PathObject.ARC:
							case PathObject.RECT:
							case PathObject.ROUND_RECT:
								if (path_open) { //Break from previous path if necessary
									writer.write("\"" + "/>\n");
									path_open = false;
								}
								break;
						}
						String svg = p.toSVG();
						if (svg != null)
							writer.write(svg);
					}
				}
				if (path_open) //Close path that hasn't been closed yet.
					writer.write("\"" + "/>\n");
			}
		}
	}

	public static PathTracer createPathFromString(String path){
		PathTracer p = new PathTracer();

		boolean protect = false;
		int current = 0;
		int previous = 0;
		char[] tokens = path.toCharArray();
		List<String> sections = new ArrayList<String>();
		// current runs one ahead of f, so substring(previous, current-1) ends just before the
		// delimiter and previous = current starts after it. Double quotes toggle protect, so a
		// delimiter inside quotes stays part of its field.
		for(int f = 0;f<tokens.length;f++){
			current++;
			if(tokens[f] == '"'){//string
				protect = !protect;
			} else {
				if(tokens[f] == '@' && !protect){
					sections.add(path.substring(previous, current-1));
					previous = current; //@ is skipped
				}
			}
		}
		// The text after the last '@' is added once the scan ends.
		sections.add(path.substring(previous, current));

		for(String section : sections){
			if(section.length() != 0){
				tokens = section.toCharArray();
				List<String> numbers = new ArrayList<String>();
				protect = false;
				current = 0;
				previous = 0;
				for(int f = 0;f<tokens.length;f++){
					current++;
					if(tokens[f] == '"'){//string
						protect = !protect;
					} else {
						if(tokens[f] == ':' && !protect){
							numbers.add(section.substring(previous, current-1));
							previous = current; //: is skipped
						}
					}
				}
				numbers.add(section.substring(previous, current));

				// A missing field throws IndexOutOfBoundsException, a non-numeric field throws
				// NumberFormatException, and an unknown type code is ignored.
					switch(Integer.parseInt(numbers.get(0))){
						case PathTracer.PathObject.CLOSE:
							p.close();
							break;
						case PathTracer.PathObject.MOVE_TO:
							float x = Float.valueOf(numbers.get(1));
							float y = Float.valueOf(numbers.get(2));
							p.moveTo(x, y);
							break;
						case PathTracer.PathObject.LINE_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							p.lineTo(x, y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							float x1 = Float.valueOf(numbers.get(3));
							float y1 = Float.valueOf(numbers.get(4));
							p.quadTo(x, y, x1, y1);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							x = Float.valueOf(numbers.get(1));
							y = Float.valueOf(numbers.get(2));
							x1 = Float.valueOf(numbers.get(3));
							y1 = Float.valueOf(numbers.get(4));
							float x2 = Float.valueOf(numbers.get(5));
							float y2 = Float.valueOf(numbers.get(6));
							p.cubicTo(x, y, x1, y1, x2, y2);
							break;
						case PathTracer.PathObject.ARC:
							float left = Float.valueOf(numbers.get(1));
							float top = Float.valueOf(numbers.get(2));
							float right = Float.valueOf(numbers.get(3));
							float bottom = Float.valueOf(numbers.get(4));
							float startAngle = Float.valueOf(numbers.get(5));
							float sweepAngle = Float.valueOf(numbers.get(6));
							p.addArc(new RectF(left, top, right, bottom), startAngle, sweepAngle);
							break;
						case PathTracer.PathObject.OVAL:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							// Only a stored 0.0 reads back as clockwise; any other value becomes
							// counter-clockwise.
							float dir =  Float.valueOf(numbers.get(5));
							p.addOval(new RectF(left, top, right, bottom), dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
						case PathTracer.PathObject.RECT:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							dir =  Float.valueOf(numbers.get(5));
							p.addRect(new RectF(left, top, right, bottom), dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
						case PathTracer.PathObject.ROUND_RECT:
							left = Float.valueOf(numbers.get(1));
							top = Float.valueOf(numbers.get(2));
							right = Float.valueOf(numbers.get(3));
							bottom = Float.valueOf(numbers.get(4));
							float radius0 = Float.valueOf(numbers.get(5));
							float radius1 = Float.valueOf(numbers.get(6));
							float radius2 = Float.valueOf(numbers.get(7));
							float radius3 = Float.valueOf(numbers.get(8));
							float radius4 = Float.valueOf(numbers.get(9));
							float radius5 = Float.valueOf(numbers.get(10));
							float radius6 = Float.valueOf(numbers.get(11));
							float radius7 = Float.valueOf(numbers.get(12));
							dir =  Float.valueOf(numbers.get(13));
							// Fields 5 to 12 are the eight corner radii in the order
							// RoundRect.getData wrote them, and field 13 is the direction.
							p.addRoundRect(new RectF(left, top, right, bottom),
								new float[]{
									radius0, radius1, radius2, radius3, radius4, radius5, radius6, radius7,
								},
								dir == PathTracer.CW ? PathTracer.Direction.CW : PathTracer.Direction.CCW);
							break;
					}

			}
		}

		return p;
	}

	/**
	 * Orders paths by ascending id.
	 */
	@Override
	public int compareTo(PathTracer other) {
		return this.id - other.id;
	}

	/**
	 * Reverses the whole path by reversing the segment list and each segment, then rebuilds the
	 * records with createPathFromSegments. Shape records are not in getPathSegments, so they are
	 * not kept, and sub-path breaks are found again from gaps over 5 units.
	 */
	public void flip(){
		PathSegmentChain pathSegments = new PathSegmentChain(getPathSegments());
		pathSegments.flip();
		set(createPathFromSegments(pathSegments.segs));
	}

	/**
	 * Reverses the drawing direction of each part and also the order of the parts, keeping closed
	 * parts closed. Each segment is redrawn from its own end to the end of the record before it,
	 * so M(0,0), L(10,0), L(10,10) becomes M(10,10), L(10,0), L(0,0).
	 */
	public void reverse(){
		synchronized(this){
			synchronized(parts){
				PathTracer reversed = new PathTracer();
				for(int f = parts.size()-1;f>=0;f--){
					PathTracer reversedPart = new PathTracer();
					List<PathObject> part = parts.get(f);
					boolean closed = false;
					// walk the part backwards, ending each segment at the end point of the one before it
					for(int g = part.size()-1;g>0;g--){
						PathObject p = part.get(g);
						PathObject previous = part.get(g-1);
						float[] data = p.getData();
						float[] previousData = previous.getData();
						Point end = null;
						// The end of the record before is where the reversed segment must finish:
						// a move or line ends at its point, a curve at its last pair.
						switch(previous.type){
							case PathObject.MOVE_TO:
								end = new Point(previousData[0], previousData[1]);
								break;
							case PathObject.LINE_TO:
								end = new Point(previousData[0], previousData[1]);
								break;
							case PathObject.QUAD_TO:
								end = new Point(previousData[2], previousData[3]);
								break;
							case PathObject.CUBIC_TO:
								end = new Point(previousData[4], previousData[5]);
								break;
						}
						switch(p.type){
							// A close stands for the line from the last point back to the start,
							// so it reverses into a move to the start and a line to the point
							// before the close.
							case PathObject.CLOSE:
								Point partStart = getStart(part);
								reversedPart.moveTo(partStart.x, partStart.y);
								reversedPart.lineTo(end.x, end.y);
								closed = true;
								break;
							case PathObject.LINE_TO:
								// Only the last record of the part opens the reversed sub-path
								// with a move to its end; the loop never visits index 0, the
								// original move.
								if(g == part.size()-1) reversedPart.moveTo(data[0], data[1]);
								reversedPart.lineTo(end.x, end.y);
								break;
							case PathObject.QUAD_TO:
								if(g == part.size()-1) reversedPart.moveTo(data[2], data[3]);
								reversedPart.quadTo(data[0], data[1], end.x, end.y);
								break;
							case PathObject.CUBIC_TO:
								if(g == part.size()-1) reversedPart.moveTo(data[4], data[5]);
								// Reversing a cubic swaps its two controls, while a quad keeps its
								// single control.
								reversedPart.cubicTo(data[2], data[3], data[0], data[1], end.x, end.y);
								break;
						}
					}
					if(closed) reversedPart.close();
					// addPath gathers each reversed part into one part, so the number of parts
					// stays the same.
					reversed.addPath(reversedPart);
				}
				set(reversed);
			}
		}
	}

	/**
	 * Returns the records' own Point objects in part and record order, so moving one edits the
	 * record directly; the native path only follows after reconstruct.
	 */
	public ArrayList<Point> getMoveablePoints(){
		ArrayList<Point> cpsOnly = new ArrayList<Point>();
		synchronized(this){
			synchronized(parts){
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								cpsOnly.add(pt);
							}
						}
					}
				}
			}
		}
		return cpsOnly;
	}

	/**
	 * Adds copies to the lists returned by getPoints. A line [a,b] becomes [a',a,b',b] and a cubic
	 * [out,in,end] becomes [out,in',in,end]. A LINE_TO with a single point [a] becomes [a',a].
	 */
	public ArrayList<Point> getEditablePoints(){
		ArrayList<Point> cpsOnly = new ArrayList<Point>();
		synchronized(this){
			synchronized(parts){
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.LINE_TO:
									Point pt0 = points.get(0);
									Point pt1 = points.get(points.size()-1);
									points.add(0, new Point(pt0.x, pt0.y));
									if(pt1 != pt0)
										points.add(points.size()-1, new Point(pt1.x, pt1.y));
									break;
								case PathObject.CUBIC_TO:
									Point in = points.get(1);
									// The copies sit only in the list that getPoints built; the
									// record keeps its own points, so moving a copy does not
									// change the path.
									points.add(1, new Point(in.x, in.y));
							}
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								cpsOnly.add(pt);
							}
						}
					}
				}
			}
		}
		return cpsOnly;
	}

	/**
	 * Walks points in the same order as getMoveablePoints and returns the one at pointIndex, or
	 * null when the index is negative or past the end.
	 */
	public Point getMoveablePoint(int pointIndex) {
		int index = 0;
		synchronized(this){
			synchronized(parts){
				ArrayList<Point> cps = new ArrayList<Point>();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								if(index == pointIndex) return pt;
								index++;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Position of point in the getMoveablePoints order, matched by identity, or -1.
	 */
	public int getPointIndex(Point point) {
		int index = 0;
		synchronized(this){
			synchronized(parts){
				ArrayList<Point> cps = new ArrayList<Point>();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p = it2.next();
						List<Point> points = p.getPoints();
						if(points != null){
							Iterator<Point> ptit = points.iterator();
							while(ptit.hasNext()){
								Point pt = ptit.next();
								if(pt == point) return index;
								index++;
							}
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Straight-line distance between two points.
	 */
	private static float dist(float x1, float y1, float x2, float y2){
		return (float) Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
	}

	/**
	 * Nearest point on the path to point: a move's own point is a candidate, and each line, quad
	 * and cubic contributes the point from its geometry's getClosestPoint with width, skipped when
	 * that gives null. start follows the end of the previous record so each curve is built from
	 * where it begins. Returns null when nothing qualifies.
	 */
	public Point getClosestPoint(Point point, float width) {
		synchronized(parts){
			Iterator<List<PathObject> > it = parts.iterator();
			Point pt = null;
			Point start = null;
			float closest = -1;
			while(it.hasNext()){
				List<PathObject> part = it.next();
				Iterator<PathObject> it2 = part.iterator();
				while(it2.hasNext()){
					Point end = null;
					PathObject p = it2.next();
					List<Point> points = p.getPoints();
					if(points != null){
						switch(p.type){
							case PathObject.CLOSE:
								break;
							case PathObject.MOVE_TO:
								end = points.get(0);
								float d = dist(point.x, point.y, end.x, end.y);
								if(closest == -1){
									closest = d;
									pt = end;
								} else if(d < closest){
									closest = d;
									pt = end;
								}
								start = end;
								break;
							case PathObject.LINE_TO:
								end = points.get(0);
								Line c = new Line(start, end);
								Point p2 = c.getClosestPoint(point, width);
								if(p2 != null){
									d = dist(point.x, point.y, p2.x, p2.y);
									if(closest == -1){
										closest = d;
										pt = p2;
									} else if(d < closest){
										closest = d;
										pt = p2;
									}
								}
								start = end;
								break;
							case PathObject.QUAD_TO:
								Point out = points.get(0);
								end = points.get(1);
								QuadraticBezier q = new QuadraticBezier(start.x, start.y, out.x, out.y, end.x, end.y);
								Point p3 = q.getClosestPoint(point, width);
								if(p3 != null){
									d = dist(point.x, point.y, p3.x, p3.y);
									if(closest == -1){
										closest = d;
										pt = p3;
									} else if(d < closest){
										closest = d;
										pt = p3;
									}
								}
								start = end;
								break;
							case PathObject.CUBIC_TO:
								out = points.get(0);
								Point in = points.get(1);
								end = points.get(2);
								CubicBezier c0 = new CubicBezier(start.x, start.y, out.x, out.y, in.x, in.y, end.x, end.y);
								Point p4 = c0.getClosestPoint(point, width);
								if(p4 != null){
									d = dist(point.x, point.y, p4.x, p4.y);
									if(closest == -1){
										closest = d;
										pt = p4;
									} else if(d < closest){
										closest = d;
										pt = p4;
									}
								}
								start = end;
								break;
						}
					}
				}
			}
			return pt;
		}
	}

	/**
	 * Splits the segment nearest to point, within a radius of 1, at point, then rebuilds the
	 * records from the segments.
	 */
	public synchronized List<PathSegment> cut(Point point, boolean start){
		PathSegmentChain pathSegments = new PathSegmentChain(getPathSegments());
		pathSegments.cut(point, 1);
		set(createPathFromSegments(pathSegments.segs));
		return null;
	}

	/**
	 * Cuts only the given chain; the path stays as it is until the caller rebuilds it from the
	 * chain, as cutPathsAtIntersections does.
	 */
	public synchronized List<PathSegment> cut(PathSegmentChain pathSegments, Point point){
		pathSegments.cut(point, 1);
		return null;
	}

	/**
	 * Draws editing guides: a touch-size circle at the end of the last part, handle lines to quad
	 * and cubic controls, and then the path itself in GuideLines.paint.
	 */
	public void drawSkeleton(Canvas canvas){
		Iterator<List<PathObject> > it2;
		synchronized(this){
			synchronized(parts){
				{
					Point endPoint = getEndPoint(true);
					if(endPoint != null)
						canvas.drawCircle(endPoint.x, endPoint.y, GuideLines.TOUCH_SIZE, GuideLines.paint);
				}

				it2 = parts.iterator();
				while(it2.hasNext()){
					Iterator<PathObject> it3 = it2.next().iterator();
					while(it3.hasNext()){
						PathObject p = it3.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.MOVE_TO:
									Point pt = points.get(0);
									break;
								case PathObject.LINE_TO:
									pt = points.get(0);
									break;
								case PathObject.QUAD_TO:
									Point out = points.get(0);
									Point pt1 = points.get(1);
									// getPointIndex and getMoveablePoint take the same locks
									// again, which is allowed because Java monitors are reentrant.
									int pointIndex = getPointIndex(out);
									if(pointIndex > -1){
										Point pointBefore0 = getMoveablePoint(pointIndex-2);
										Point pointBefore1 = getMoveablePoint(pointIndex-1);
										Point pointAfter0 = getMoveablePoint(pointIndex+1);
										Point pointAfter1 = getMoveablePoint(pointIndex+2);
										Line beforeLine = pointBefore0 != null && pointBefore1 != null ? new Line(pointBefore0, pointBefore1) : null;
										Line afterLine = pointAfter0 != null && pointAfter1 != null ? new Line(pointAfter0, pointAfter1) : null;
										if(beforeLine != null){
											// The handle before a quad control uses paint when
											// Line.distanceFromLine puts the control within 2
											// units of the line through the two points before it,
											// and snapPaint otherwise; the handle after it tests
											// the two points after the control the same way.
											float d = Line.distanceFromLine(beforeLine, out);
											if(d < 2){
												canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.paint);
											} else {
												canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.snapPaint);
											}
										} else if(pointBefore1 != null){
											canvas.drawLine(pointBefore1.x, pointBefore1.y, out.x, out.y, GuideLines.snapPaint);
										}
										if(afterLine != null){
											float d = Line.distanceFromLine(afterLine, out);
											if(d < 2){
												canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.paint);
											} else {
												canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.snapPaint);
											}
										} else if(pointAfter0 != null){
											canvas.drawLine(out.x, out.y, pt1.x, pt1.y, GuideLines.snapPaint);
										}
									}
									break;
								case PathObject.CUBIC_TO:
									out = points.get(0);
									Point in = points.get(1);
									pt1 = points.get(2);
									pointIndex = getPointIndex(out);
									// For a cubic, one handle runs from the point before its first
									// control to that control and another from its second control
									// to its end.
									if(pointIndex > -1){
										Point pointBefore = getMoveablePoint(pointIndex-1);
										canvas.drawLine(pointBefore.x, pointBefore.y, out.x, out.y, GuideLines.paint);
									}
									canvas.drawLine(in.x, in.y, pt1.x, pt1.y, GuideLines.paint);
									break;
								default:
									break;
							}
						}
					}
				}
			}

			canvas.drawPath(this, GuideLines.paint);

			synchronized(parts){
				it2 = parts.iterator();
				while(it2.hasNext()){
					Point previous = null;
					List<PathObject> part = it2.next();
					Iterator<PathObject> it3 = part.iterator();
					while(it3.hasNext()){
						PathObject p = it3.next();
						List<Point> points = p.getPoints();
						if(points != null){
							switch(p.type){
								case PathObject.CLOSE:
									if(previous != null){
										canvas.drawCircle(previous.x, previous.y, GuideLines.TOUCH_SIZE/2, GuideLines.paint);
									}
									break;
								case PathObject.MOVE_TO:
									Point pt = points.get(0);
									previous = pt;
									canvas.save();
									canvas.translate(pt.x, pt.y);
									canvas.restore();
									break;
								case PathObject.LINE_TO:
									pt = points.get(0);
									canvas.save();
									canvas.translate(pt.x, pt.y);
									canvas.restore();
									break;
								case PathObject.CUBIC_TO:
									Point out = points.get(0);
									Point in = points.get(1);
									Point pt1 = points.get(2);
									canvas.save();
									canvas.translate(out.x, out.y);
									canvas.restore();

									canvas.save();
									canvas.translate(in.x, in.y);
									canvas.restore();

									canvas.save();
									canvas.translate(pt1.x, pt1.y);
									canvas.restore();
									break;
								case PathObject.QUAD_TO:
									out = points.get(0);
									pt1 = points.get(1);
									canvas.save();
									canvas.translate(out.x, out.y);
									canvas.restore();

									canvas.save();
									canvas.translate(pt1.x, pt1.y);
									canvas.restore();
									break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the native path from the records: each part is replayed through its records'
	 * addToPath into a fresh PathTracer, the results are gathered into p one part each, and set
	 * copies p's records and geometry back into this path.
	 */
	public void reconstruct(){
		synchronized(this){
			synchronized(parts){
				PathTracer p = new PathTracer();
				Iterator<List<PathObject> > it = parts.iterator();
				while(it.hasNext()){
					PathTracer localPathSegment = new PathTracer();
					List<PathObject> part = it.next();
					Iterator<PathObject> it2 = part.iterator();
					while(it2.hasNext()){
						PathObject p2 = it2.next();
						// The replay goes through the overridden drawing methods and set copies
						// the records again, so after this call points taken earlier from
						// getMoveablePoints no longer belong to this path.
						if(p2 != null) p2.addToPath(localPathSegment);
					}
					p.addPath(localPathSegment);
				}
				set(p);
			}
			start = false;
		}
	}

	/**
	 * Flattens the path into straight lines, one list per record that yields any. pt0 holds the
	 * sub-path start and pt1 the current position; each record reads and moves them in place, so a
	 * close can draw back to the start. Shape records yield nothing and leave the cursor where it
	 * was.
	 */
	public List<ArrayList<Line>> getLineSegments(){
		List<ArrayList<Line>> lines = new ArrayList<ArrayList<Line>>();
		synchronized(this){
			synchronized(parts){
				Point pt0 = new Point(0, 0);
				Point pt1 = new Point(0, 0);
				if(!parts.isEmpty()){
					Iterator<List<PathObject> > it = parts.iterator();
					while(it.hasNext()){
						List<PathObject> part = it.next();
						Iterator<PathObject> it2 = part.iterator();
						while(it2.hasNext()){
							PathObject p = it2.next();
							ArrayList<Line> l = p.getLineSegments(pt0, pt1);
							if(l != null && !l.isEmpty()){
								lines.add(l);
							}
						}
					}
				}
			}
		}
		return lines;
	}

	/**
	 * A crossing point; t holds the sample distance along the second path when getIntersections2
	 * made it, and stays 0 otherwise.
	 */
	public static class Intersection{
		List<PathSegment> aSegs;
		List<PathSegment> bSegs;
		public Point point;
		public float t = 0;

		public Intersection(Point point) {
			super();
			this.point = point;
		}

		public Intersection(Point point, float t) {
			super();
			this.point = point;
			this.t = t;
		}

	}

	/**
	 * Tests every pair of flattened lines at least two places apart in the list, since
	 * neighbouring lines share an endpoint, and returns their crossing points; a crossing found
	 * twice is listed twice.
	 */
	public List<Point> getSelfIntersections (){
		List<Point> points = new ArrayList<Point>();

		List<ArrayList<Line>> lineSegs = getLineSegments();
		List<Line> segs = new ArrayList<Line>();
		for(ArrayList<Line> slayer : lineSegs) {
			for (Line s : slayer)
				segs.add(s);
		}

		for (int i = 0; i < segs.size() - 2; i++){
			for (int j = i + 2; j < segs.size(); j++){
				if (segs.get(i).intersectSegments(segs.get(j))){
					points.add(segs.get(i).intersectsAt(segs.get(j)));
				}
			}
		}

		return points;
	}

	/**
	 * Returns a list intersection points
	 */
	public static List<Intersection> getIntersections (PathTracer a, PathTracer b) {
		// Tests every line of a against every line of b, so the cost grows with the product of
		// their counts; points with exactly equal coordinates are then kept once.
		List<Point> intersectionPoints = new ArrayList<Point>();
		List<ArrayList<Line>> lineSegsA = a.getLineSegments();
		List<Line> segsA = new ArrayList<Line>();
		List<ArrayList<Line>> lineSegsB = b.getLineSegments();
		List<Line> segsB = new ArrayList<Line>();

		for(ArrayList<Line> slayer : lineSegsA) {
			for (Line s : slayer)
				segsA.add(s);
		}
		for(ArrayList<Line> slayer : lineSegsB) {
			for(Line s : slayer)
				segsB.add(s);
		}
		lineSegsA.clear();
		lineSegsB.clear();

		for (int i = 0; i < segsA.size(); i++){
			for (int j = 0; j < segsB.size(); j++){
				Line l1 = segsA.get(i);
				Line l2 = segsB.get(j);
				if (l1.intersectSegments(l2)){
					Point intersectionPoint = l1.intersectsAt(l2);
					intersectionPoints.add(intersectionPoint);
				}
			}
		}
		//Only add unique values
		List<Intersection> out = new ArrayList<Intersection>();
		for(Point p:intersectionPoints){
			boolean found = false;
			for(Intersection i: out){
				if(p.x == i.point.x && p.y == i.point.y)
					found = true;
			}
			if(!found){
				out.add(new Intersection(p));
			}
		}
		return out;
	}

	/**
	 * Returns a list intersection points
	 */
	public static List<Intersection> getIntersections2(PathTracer pa, PathTracer pb){
		// Finds where b crosses a's outline by walking b one unit of length at a time and testing
		// each sample against a's area as a Region clipped to the Camera.w by Camera.h rectangle.
		// Only the first contour of b is walked, since PathMeasure starts there and nextContour is
		// never called.
		List<Intersection> collisions = new ArrayList<Intersection>();
		// forceClosed true measures each contour as if it were closed, so the walk includes the
		// closing edge.
		PathMeasure measureA = new PathMeasure(pa, true);
		PathMeasure measureB = new PathMeasure(pb, true);
		measureA.getLength();
		float lengthB = measureB.getLength();
		Region ra = new Region();

		Region clip = new Region(0, 0, Camera.w, Camera.h);
		ra.setPath(pa, clip);

		float[] pos = new float[2];
		Point prev = null;
		Point current = new Point(0, 0);

		int state = 0;//0: start, 1: inside, -1: outside

		// Samples fall on whole units of length and are cut to ints for Region.contains, so a
		// crossing is accurate to about one unit.
		for(int i = 0; i < lengthB; i++){
			measureB.getPosTan(i, pos, null);
			current.x = pos[0];
			current.y = pos[1];

			switch (state) {
				case 0:
					if(ra.contains((int)current.x, (int)current.y))
						state = 1;
					else
						state = -1;
					break;
				default:
					int newState = ra.contains((int)current.x, (int)current.y) ? 1 : -1;
					// When the inside or outside state changes between two samples, the earlier
					// sample is stored as the crossing and i, the later distance, as t: crossing
					// into a between distances 11 and 12 gives the point at 11 with t = 12.
					if(newState != state){
						collisions.add(new Intersection(new Point(prev.x, prev.y), i));
					}
					state = newState;
					break;
			}

			prev = new Point(current.x, current.y);
		}

		//Only add unique values
		List<Intersection> out = new ArrayList<Intersection>();
		for(Intersection p:collisions){
			boolean found = false;
			for(Intersection i: out){
				if(p.point.x == i.point.x && p.point.y == i.point.y)
					found = true;
			}
			if(!found){
				out.add(p);
			}
		}

		return out;
	}

	public static List<Intersection> cutPathsAtIntersections(PathTracer a, PathTracer b){
		List<Intersection> intersections;

		// The class lock is taken first, so two calls passing the same paths in reverse order
		// cannot deadlock on the two path locks.
		synchronized(PathTracer.class) {
			synchronized (a) {
				synchronized (b) {

					intersections = getIntersections2(a, b);

					// Both chains wrap fresh segment lists, are cut at every crossing and then
					// replace the two paths, so shape records are lost and sub-paths are redrawn
					// from the gaps between segments.
					PathSegmentChain chainA = new PathSegmentChain(a.getPathSegments());
					PathSegmentChain chainB = new PathSegmentChain(b.getPathSegments());

					for (Intersection i : intersections) {
						a.cut(chainA, i.point);
						b.cut(chainB, i.point);
					}

					a.set(createPathFromSegments(chainA.segs));
					b.set(createPathFromSegments(chainB.segs));
				}
			}
		}

		return intersections;
	}

	/**
	 * Takes two paths, that must have been split up already, and walks through them creating a new path.
	 * Walking is eased using anchor points from an already ordered polygon that the selection started and
	 * stopped on.
	 */
	public static PathTracer walkPath(PathTracer a, PathTracer b, List<Point> anchors){

		// Pools the segments of both paths and follows them from the first one, removing each used
		// segment from the pool.
		List<PathSegment> segsA = a.getPathSegments();
		List<PathSegment> segsB = b.getPathSegments();

		List<PathSegment> allSegs = new ArrayList<PathSegment>();
		for(PathSegment ps : segsA) allSegs.add(ps);
		for(PathSegment ps : segsB) allSegs.add(ps);
		segsA.clear();
		segsB.clear();

		float threshold = 5;
		List<PathSegment> newSegs = new ArrayList<PathSegment>();

		boolean finished = allSegs.isEmpty();
		PathSegment currentSeg = allSegs.get(0);
		int direction = 1;
		Point start = null;

		while(!finished){

			// Going backwards the segment is stored flipped, so the new path runs one way
			// throughout.
			if(direction == 1)
				newSegs.add(allSegs.remove(allSegs.indexOf(currentSeg)));
			else
				newSegs.add(allSegs.remove(allSegs.indexOf(currentSeg)).flip());

			Point end = null;
			switch(currentSeg.type){
				case 0: // line
					Line l = (Line)currentSeg.object;
					if(start == null)
						start = new Point(l.x1, l.y1);
					if(direction == 1)
						end = new Point(l.x2, l.y2);
					else
						end = new Point(l.x1, l.y1);
					break;
				case 1: // quadratic bezier
					QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
					if(start == null)
						start = new Point(qb.x1, qb.y1);
					if(direction == 1)
						end = new Point(qb.x3, qb.y3);
					else
						end = new Point(qb.x1, qb.y1);
					break;
				case 2: // cubic bezier
					CubicBezier cb = (CubicBezier) currentSeg.object;
					if(start == null)
						start = new Point(cb.x1, cb.y1);
					if(direction == 1)
						end = new Point(cb.x4, cb.y4);
					else
						end = new Point(cb.x1, cb.y1);
					break;
			}

			//Choose which path to take at intersections by finding matching points
			Point match = null;
			// The anchor nearest the current end, within 5 units, decides the next step; with
			// none, the walk follows the pool segment that starts, or when going backwards ends,
			// exactly at the current end.
			float r = 5;
			for(int i = 0; i < anchors.size(); i++){
				Point p1 = anchors.get(i);
				float d = UsefulMethods.dist(p1.x, p1.y, end.x, end.y);
				if(d < r){
					match = p1;
					r = d;
				}
			}

			if(match == null){

				Point looking = null;
				//Find next point of current segment
				switch(currentSeg.type){
					case 0: // line
						Line l = (Line)currentSeg.object;
						if(direction == 1)
							looking = new Point(l.x2, l.y2);
						else
							looking = new Point(l.x1, l.y1);
						break;
					case 1: // quadratic bezier
						QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
						if(direction == 1)
							looking = new Point(qb.x3, qb.y3);
						else
							looking = new Point(qb.x1, qb.y1);
						break;
					case 2: // cubic bezier
						CubicBezier cb = (CubicBezier) currentSeg.object;
						if(direction == 1)
							looking = new Point(cb.x4, cb.y4);
						else
							looking = new Point(cb.x1, cb.y1);
						break;
				}

				//Look for connecting segment
				currentSeg = null;
				for(PathSegment seg : allSegs){
					switch(seg.type){
						case 0: // line
							Line l = (Line)seg.object;
							Point p1 = new Point(l.x2, l.y2);
							Point p2 = new Point(l.x1, l.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) seg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) seg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							if(direction == 1 ? (p2.x == looking.x && p2.y == looking.y) : (p1.x == looking.x && p1.y == looking.y)){
								currentSeg = seg;
							}
							break;
					}
				}
				if(currentSeg == null) finished = true;//didn't find connecting segment

			}else{//Found an anchor point

				//find next segments as potential paths to follow
				List<PathSegment> potentialSegs = new ArrayList<PathSegment>();
				for(PathSegment seg : allSegs){
					Point p1 = null;
					Point p2 = null;
					switch(seg.type){
						case 0: // line
							Line l = (Line)seg.object;
							p1 = new Point(l.x2, l.y2);
							p2 = new Point(l.x1, l.y1);
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) seg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) seg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							break;
					}

					// Every pool segment with either endpoint within threshold of the anchor is a
					// candidate, but only the first one found is taken; whichever of its endpoints
					// is nearer the anchor sets the direction.
					if(UsefulMethods.dist(match.x, match.y, p2.x, p2.y) < threshold
							|| UsefulMethods.dist(match.x, match.y, p1.x, p1.y) < threshold) potentialSegs.add(seg);
				}

				if(potentialSegs.isEmpty()){
					finished = true;
				}else{
					PathSegment nextSeg = potentialSegs.get(0);
					//find which way to go
					Point p1 = null;
					Point p2 = null;
					switch(nextSeg.type){
						case 0: // line
							Line l = (Line)nextSeg.object;
							p1 = new Point(l.x2, l.y2);
							p2 = new Point(l.x1, l.y1);
							break;
						case 1: // quadratic bezier
							QuadraticBezier qb = (QuadraticBezier) nextSeg.object;
							p1 = new Point(qb.x3, qb.y3);
							p2 = new Point(qb.x1, qb.y1);
							break;
						case 2: // cubic bezier
							CubicBezier cb = (CubicBezier) nextSeg.object;
							p1 = new Point(cb.x4, cb.y4);
							p2 = new Point(cb.x1, cb.y1);
							break;
					}
					float d1 = UsefulMethods.dist(match.x, match.y, p2.x, p2.y);
					float d2 = UsefulMethods.dist(match.x, match.y, p1.x, p1.y);
					if(d1 < d2){
						direction = 1;
					}else{
						direction = -1;
					}

					// The walk stops when the chosen segment's near end is the first point of the
					// walk, closing the loop.
					finished = direction == 1? (start.x == p2.x && start.y == p2.y) : (start.x == p1.x && start.y == p1.y);
					if(finished && direction == 1)
						newSegs.add(currentSeg);
					else if(finished && direction == -1)
						newSegs.add(currentSeg.flip());
					currentSeg = nextSeg;
				}

			}
		}

		return createPathFromSegments(newSegs);

    }

	/**
	 * Takes a list of path segments and creates a new path.
     * @return the created path.
     */
	public static PathTracer createPathFromSegments(List<PathSegment> segs){
		PathTracer p = new PathTracer();

		Point end = null;
		// A segment whose start lies within 5 units of the previous end continues the current
		// sub-path and is drawn from that end; a larger gap closes the sub-path and starts a new
		// one with moveTo. After an end at (10,0), a segment starting at (12,0) joins, but one
		// starting at (20,0) opens a new sub-path. The last sub-path is left open.
		float threshold = 5;
		boolean first = true;
		for(PathSegment currentSeg : segs){

			switch(currentSeg.type){
				case 0: // line
					Line l = (Line)currentSeg.object;
					if(first){
						p.moveTo(l.x1, l.y1);
						p.lineTo(l.x2, l.y2);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, l.x1, l.y1) > threshold){
						p.close();
						p.moveTo(l.x1, l.y1);
						p.lineTo(l.x2, l.y2);
					}else{
						p.lineTo(l.x2, l.y2);
					}
					end = new Point(l.x2, l.y2);
					break;
				case 1: // quadratic bezier
					QuadraticBezier qb = (QuadraticBezier) currentSeg.object;
					if(first){
						p.moveTo(qb.x1, qb.y1);
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, qb.x1, qb.y1) > threshold){
						p.close();
						p.moveTo(qb.x1, qb.y1);
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
					}else{
						p.quadTo(qb.x2, qb.y2, qb.x3, qb.y3);
					}
					end = new Point(qb.x3, qb.y3);
					break;
				case 2: // cubic bezier
					CubicBezier cb = (CubicBezier) currentSeg.object;
					if(first){
						p.moveTo(cb.x1, cb.y1);
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
						first = false;
					}else if(UsefulMethods.dist(end.x, end.y, cb.x1, cb.y1) > threshold){
						p.close();
						p.moveTo(cb.x1, cb.y1);
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
					}else{
						p.cubicTo(cb.x2, cb.y2, cb.x3, cb.y3, cb.x4, cb.y4);
					}
					end = new Point(cb.x4, cb.y4);
					break;
			}
		}

		return p;
	}

	/**
	 * Walks both paths in a and b to create a list of path objects,
	 * and then creates a path with those objects.
 	 */
	public static PathTracer walkAB(PathTracer a, PathTracer b, List<Point> anchors){
		// Takes the records themselves, not copies, and then clears both inputs' parts, so a and b
		// lose their records while their native paths stay.
		List<List<PathObject>> subPartsA = a.parts;
		List<List<PathObject>> subPartsB = b.parts;

		List<PathObject> partsA = new ArrayList<PathObject>();
		List<PathObject> partsB = new ArrayList<PathObject>();
		ArrayList<PathObject> out = new ArrayList<PathObject>();

		for(List<PathObject>subpart : subPartsA)
			for(PathObject pt : subpart)
				partsA.add(pt);
		for(List<PathObject>subpart : subPartsB)
			for(PathObject pt : subpart)
				partsB.add(pt);
		subPartsA.clear();
		subPartsB.clear();

		walkAB(partsA, partsB, out, anchors, 0, null);
		PathTracer p = new PathTracer();
		// Everything walked goes into a single part, and reconstruct builds the native path from
		// it.
		p.parts.add(out);
		p.reconstruct();
		return p;
	}

	/**
	 * Emits the records of one list in order into output, starting after startFrom when one is
	 * given, and on reaching an anchor recurses into the other list from that anchor, passing
	 * copies of the remaining lists so each branch consumes its own. On path A only the first
	 * anchor is checked; on path B any anchor.
	 */
	private static void walkAB(List<PathObject> partsA, List<PathObject> partsB,
                               List<PathObject> output, List<Point> anchors, int startingPath, Point startFrom){

		if(startingPath == 0){ //Walk Path A
			// Records are discarded up to and including the first whose last two data values lie
			// within 2 units of startFrom, so the walk resumes just after the crossing.
			if(startFrom != null){
				int length = partsA.size();
				for(int i = 0; i < length; i++){
					PathObject pt = partsA.remove(0);
					float[] data = pt.getData();
					if(data == null || data.length < 2)
						continue;
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					float dist = UsefulMethods.dist(startFrom.x, startFrom.y, last.x, last.y);
					if(dist < 2){
						break;
					}
				}
			}

			int length = partsA.size();
			for(int i = 0; i < length; i++){
				if(partsA.isEmpty()) break;
				PathObject pt = partsA.remove(0);
				float[] data = pt.getData();
				// Records with fewer than two values, such as closes, have no end point and are
				// emitted as they are.
				if(data == null || data.length < 2){
					output.add(pt);
					continue;
				}

				Point last = new Point(data[data.length - 2], data[data.length - 1]);
				boolean added = false;
				if(anchors.size() > 0){
					Point intersect = anchors.get(0);
					float dist = UsefulMethods.dist(intersect.x, intersect.y, last.x, last.y);
					if(dist < 2){
						output.add(pt);
						added = true;
						List<PathObject> partsA2 = new ArrayList<PathObject>();//copy lists
						List<PathObject> partsB2 = new ArrayList<PathObject>();
						for(PathObject pb : partsA)
							partsA2.add(pb);
						for(PathObject pb : partsB)
							partsB2.add(pb);
						walkAB(partsA2, partsB2, output, anchors, 1, intersect);
					}
				}

				if(added == false)
					output.add(pt);
			}
		}else{
			if(startFrom != null){
				int length = partsB.size();
				for(int i = 0; i < length; i++){
					PathObject pt = partsB.remove(0);
					float[] data = pt.getData();
					if(data == null || data.length <2)
						continue;
					Point last = new Point(data[data.length - 2], data[data.length - 1]);
					float dist = UsefulMethods.dist(startFrom.x, startFrom.y, last.x, last.y);
					if(dist < 2){
						break;
					}
				}
			}

			int length = partsB.size();
			for(int i = 0; i < length; i++){
				if(partsB.isEmpty()) break;
				PathObject pt = partsB.remove(0);
				float[] data = pt.getData();
				if(data == null || data.length <2){
					output.add(pt);
					continue;
				}

				Point last = new Point(data[data.length - 2], data[data.length - 1]);
				boolean added = false;
				for(Point intersect: anchors){
					float dist = UsefulMethods.dist(intersect.x, intersect.y, last.x, last.y);
					if(dist < 2){
						output.add(pt);
						added = true;
						List<PathObject> partsA2 = new ArrayList<PathObject>();//copy lists
						List<PathObject> partsB2 = new ArrayList<PathObject>();
						for(PathObject pb : partsA)
							partsA2.add(pb);
						for(PathObject pb : partsB)
							partsB2.add(pb);
						walkAB(partsA2, partsB2, output, anchors, 0, intersect);
						break;
					}
				}
				if(added == false)
					output.add(pt);
			}
		}
	}

	/**
	 * Determines if a point is in a closed path
	 */
	public boolean containsUsingRayTrace(float x, float y) {
		// Counts crossings of a ray from (x, y) far to the left with the lines joining consecutive
		// points of getMoveablePoints, controls included; an odd count means inside. Fewer than
		// two points gives false.
		Point p1 = new Point(x, y);
		List<Point> points = getMoveablePoints();
		if (points.size() < 2) {
			return false;
		}
		Point p2 = new Point(-Float.MAX_VALUE, 0f);
		Line ray = new Line(p1, p2);
		int intersectCount = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			Point start = points.get(i);
			Point end = points.get(i + 1);
			Line polySegment = new Line(start, end);
			if (ray.intersectSegments(polySegment)) {
				intersectCount++;
			}
		}
		return (intersectCount % 2) != 0;
	}

	/**
	 * Tests a point by drawing the path with paint into the shared sample bitmap from
	 * BitmapManager, shifted so (x, y) falls on pixel (0,0), and reading that pixel's alpha. A
	 * stroke paint tests the outline and a fill paint the area.
	 */
	public boolean containsUsingSample(float x, float y, Paint paint) {
		// Draw a tiny sample at the point
		BitmapManager.getSampleBitmap().eraseColor(Color.TRANSPARENT);
		Canvas canvas = BitmapManager.getSampleCanvas();
		canvas.save();
		canvas.translate(-x, -y);
		canvas.drawPath(this, paint);
		canvas.restore();

		// Look at the sample's result
		int samplePoint = BitmapManager.getSampleBitmap().getPixel(0, 0);
		if (Color.alpha(samplePoint) > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Determines the direction of the path from its signed area
	 */
	public boolean isCCW() {
		List<Point> pathPoints = getMoveablePoints();
		int length = pathPoints.size();

		double da = 0;
		// calculating area
		for (int i = 0; i < length; i++) {
			// Shoelace sum over getMoveablePoints, controls included, wrapping from the last point
			// to the first: (0,0), (1,0), (1,1) sums to 1, so half of it is positive and the
			// result is true. Zero area, including fewer than three points, also returns true.
			da = da + pathPoints.get(i).x * pathPoints.get(((i + 1) % length)).y - pathPoints.get((i)).y * pathPoints.get(((i + 1) % length)).x;
		}
		return da / 2f >= 0;
	}

	/**
	 * Determines the direction of the path from its signed area
	 */
	public boolean isCW() {
		return !isCCW();
	}

	/**
	 * Turns records into segments of type 0 line, 1 quad or 2 cubic. Each part starts with its
	 * cursor at (0,0); a move sets the cursor and the sub-path start, and a close adds a line from
	 * the cursor back to that start even when it has zero length. Shape records are ignored.
	 */
	public ArrayList<PathSegment> getPathSegments() {
		ArrayList<PathSegment> segments = new ArrayList<>();
		synchronized (this) {
			synchronized (parts) {
				// For every segment in the complex path
				for (int i = 0; i < parts.size(); i++) {
					Point loc = new Point(0, 0);
					Point start = loc;
					// For every object in the segment
					List<PathObject> subParts = parts.get(i);
					for (int j = 0; j < subParts.size(); j++) {
						PathObject pathObject = subParts.get(j);
						float[] data = pathObject.getData();
						// Segment types: 0 line, 1 quadratic, 2 cubic
						switch (pathObject.type) {
							// Close the figure
							case PathObject.CLOSE:
								segments.add(new PathSegment(new Line(loc.x, loc.y, start.x, start.y), 0));
								loc = start;
								break;
							// Move to start new figure
							case PathObject.MOVE_TO:
								loc = new Point(data[0], data[1]);
								start = loc;
								break;
							// Line draw
							case PathObject.LINE_TO:
								segments.add(new PathSegment(new Line(loc.x, loc.y, data[0], data[1]), 0));
								loc = new Point(data[0], data[1]);
								break;
							case PathObject.QUAD_TO:
								segments.add(new PathSegment(new QuadraticBezier(loc.x, loc.y, data[0], data[1], data[2], data[3]), 1));
								loc = new Point(data[2], data[3]);
								break;
							case PathObject.CUBIC_TO:
								segments.add(new PathSegment(new CubicBezier(loc.x, loc.y, data[0], data[1], data[2], data[3], data[4], data[5]), 2));
								loc = new Point(data[4], data[5]);
								break;
							default:
								break;
						}
					}
				}
			}
		}
		return segments;
	}

	/**
	 * Gathers the records themselves, not copies, from all parts in order.
	 */
	public ArrayList<PathObject> getPathObjects() {
		ArrayList<PathObject> objects = new ArrayList<>();
		synchronized (this) {
			synchronized (parts) {
				// For every segment in the complex path
				for (int i = 0; i < parts.size(); i++) {
					Point loc = new Point(0, 0);
					// For every object in the segment
					List<PathObject> subParts = parts.get(i);
					for (PathObject object : subParts) {
						objects.add(object);
					}
				}
			}
		}
		return objects;
	}

	/**
	 * Same segments as getPathSegments, reversed when isCW reports false, so the result runs
	 * clockwise by that test.
	 */
	public ArrayList<PathSegment> getPathSegmentsCW() {
		ArrayList<PathSegment> segments = getPathSegments();
		PathSegmentChain chain = new PathSegmentChain(segments);
		if (!isCW()) {
			chain.flip();
		}
		ArrayList<PathSegment> cwSegments = new ArrayList<>();
		for (PathSegment segment : chain.segs) {
			cwSegments.add(segment);
		}
		return cwSegments;
	}

	/**
	 * Fresh segments carry no label, so getPaint draws them all in gray.
	 */
	public void drawSegments(Canvas canvas) {
		for (PathSegment seg : getPathSegments()) {
			seg.draw(canvas);
		}
	}

	/**
	 * Labels each segment as inside (-1) or outside (1) of the other path by testing its midpoint
	 */
	private static void labelPathSegments(PathTracer a, PathTracer b, List<PathSegment> aSegs, List<PathSegment> bSegs) {
		// Each midpoint is tested against the other path's area clipped to the Camera.screen_w by
		// Camera.screen_h rectangle, so midpoints off that rectangle count as outside; coordinates
		// are cut to ints.
		android.graphics.Rect r = new android.graphics.Rect( 0, 0, Camera.screen_w, Camera.screen_h);
		Region region = new Region();
		region.setPath(b,new Region(r));
		for(PathSegment seg : aSegs){
			Point p = null;
			switch(seg.type){
				case 0: // line
					p = ((Line)seg.object).getPointAtT(0.5f);
					break;
				case 1: // quadratic
					p = ((QuadraticBezier)seg.object).getPointAtT(0.5f);
					break;
				case 2: // cubic
					p = ((CubicBezier)seg.object).getPointAtT(0.5f);
					break;
			}
			if( region.contains((int)p.x, (int)p.y) ){
				seg.location = -1;
			} else{
				seg.location = 1;
			}
		}

		region = new Region();
		region.setPath(a,new Region(r));
		for(PathSegment seg : bSegs){
			Point p = null;
			switch(seg.type){
				case 0: // line
					p = ((Line)seg.object).getPointAtT(0.5f);
					break;
				case 1: // quadratic
					p = ((QuadraticBezier)seg.object).getPointAtT(0.5f);
					break;
				case 2: // cubic
					p = ((CubicBezier)seg.object).getPointAtT(0.5f);
					break;
			}
			if( region.contains((int)p.x, (int)p.y) ){
				seg.location = -1;
			} else{
				seg.location = 1;
			}
		}
	}

	/**
	 * Labels this path's segments against b and draws them, blue where inside b and red where
	 * outside, using the colours from getPaint.
	 */
	public void labelAndDrawSegments( Canvas canvas, PathTracer b ){

		List<PathSegment> aSegs = getPathSegments();
		List<PathSegment> bSegs = b.getPathSegments();

		// Determine segment location
		labelPathSegments( this, b, aSegs, bSegs);

		// Output the description for the new path
		for(PathSegment seg: aSegs){
			seg.draw(canvas);
		}

	}

	/**
	 * Returns the difference a - b, drawing its steps on the canvas
	 */
	public static PathTracer testDifference(PathTracer a, PathTracer b, Canvas canvas) {

		// Close the two polygons
		a.close();
		b.close();

		// Find intersections
		List<Intersection> intersections = cutPathsAtIntersections( a, b );

		// After the cut both paths were rebuilt from segments, so these lists match the cut
		// geometry.
		List<PathSegment> aSegs = a.getPathSegments();
		List<PathSegment> bSegs = b.getPathSegments();

		// Determine segment location
		labelPathSegments( a, b, aSegs, bSegs);

		///////////////////////////////////////////
		//  All a, b paths are now divided at intersections
		//  and labelled as inside or out
		///////////////////////////////////////////

		// Chains of a outside b that are cut by b
		List<PathSegmentChain> aOutside = new ArrayList<>();
		// Chains of a outside b that are not cut by b
		List<PathSegmentChain> aInside = new ArrayList<>();

		// Collect the fragments of the a polygon from intersections
		PathSegmentChain current = new PathSegmentChain();
		// True while the current chain has not met a segment inside b
		boolean label = true;
		boolean collect = true;
		PathSegment prevSeg = null;
		// Groups a's segments outside b into runs joined end to start with exactly equal
		// coordinates. A run goes to aInside only when no inside segment comes right before or
		// after it; any run bordering an inside segment goes to aOutside.
		for (PathSegment seg : aSegs) {

			// Segment is outside b
			if (seg.location == 1) {

				// First segment of a chain
				if (prevSeg == null) {
					current.add(seg);
				} else {

					// Check if this segment starts at the last
					Point pEnd = prevSeg.getEnd();
					Point pStart = seg.getStart();
					if (pEnd.x != pStart.x || pEnd.y != pStart.y) {

						// Add a chain to the collection
						if( !current.isEmpty() ){
							if (label) {
								aInside.add(current);
							} else {
								aOutside.add(current);
							}
						}
						current = new PathSegmentChain();
						label = true;

					}

					current.add(seg);

				}

				prevSeg = seg;
				collect = true;
			} else {

				// Create a new chain
				if( collect){
					if( !current.isEmpty() ) {
						aOutside.add(current);
					}
					current = new PathSegmentChain();
					label = false;
					collect = false;
					prevSeg = null;
				}

			}
		}
		if( !current.isEmpty() ){
			if (label) {
				aInside.add(current);
			} else {
				aOutside.add(current);
			}
		}

		// Chains of b inside a that are cut by a
		List<PathSegmentChain> bOutside = new ArrayList<>();
		// Chains of b inside a that are not cut by a
		List<PathSegmentChain> bInside = new ArrayList<>();
		// Collect the fragments of the b polygon from intersections

		current = new PathSegmentChain();
		label = true;
		collect = true;
		prevSeg = null;
		// The same grouping for b, keeping b's segments that lie inside a.
		for (PathSegment seg : bSegs) {

			// Segment is inside a
			if (seg.location == -1) {

				// First segment of a chain
				if (prevSeg == null) {
					current.add(seg);
				} else {

					// Check if this segment starts at the last
					Point pEnd = prevSeg.getEnd();
					Point pStart = seg.getStart();
					if (pEnd.x != pStart.x || pEnd.y != pStart.y) {

						// Add a chain to the collection
						if( !current.isEmpty() ){
							if (label) {
								bInside.add(current);
							} else {
								bOutside.add(current);
							}
						}
						current = new PathSegmentChain();
						label = true;

					}

					current.add(seg);

				}

				prevSeg = seg;
				collect = true;
			} else {

				// Create a new chain
				if( collect){
					if( !current.isEmpty() ) {
						bOutside.add(current);
					}
					current = new PathSegmentChain();
					label = false;
					collect = false;
					prevSeg = null;
				}

			}
		}
		if( !current.isEmpty() ){
			if (label) {
				bInside.add(current);
			} else {
				bOutside.add(current);
			}
		}

		// When no run of a borders b, or none of b borders a, every run is closed on its own and
		// the pieces are simply gathered.
		if( aOutside.isEmpty() ){

			// No chain of a is cut by b
			PathTracer result = new PathTracer();
			for( PathSegmentChain chain: bOutside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			for( PathSegmentChain chain: aInside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			for( PathSegmentChain chain: bInside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			return result;
		} else if( bOutside.isEmpty() ){

			// No chain of b is cut by a
			PathTracer result = new PathTracer();
			for( PathSegmentChain chain: aOutside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			for( PathSegmentChain chain: aInside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			for( PathSegmentChain chain: bInside ){
				PathTracer part = createPathFromSegments(chain.segs);
				part.close();
				result.addPath(part);
			}
			return result;
		}

		// Find the segments that are connected to b
		PathSegmentChain firstA = aOutside.get(0);
		PathSegmentChain lastA = aOutside.get(aOutside.size() - 1);

		PathSegmentChain firstB = bOutside.get(0);
		PathSegmentChain lastB = bOutside.get(bOutside.size() - 1);

		// Find the closest to a
		Point aCurr = firstA.getEnd();
		PathSegmentChain bStart = null;
		float bDist = 0;
		boolean bFlip = false;
		// Picks the b run whose start or end is nearest the end of a's first bordering run; if its
		// end is nearer, the b runs are later reversed and flipped so they are walked backwards. A
		// run starting 2 units away and ending 30 away is taken as it is.
		for( PathSegmentChain chain: bOutside ){
			Point s = chain.getStart();
			Point e = chain.getEnd();
			if( s == null || e == null) continue;
			float d1 = UsefulMethods.dist(s.x, s.y, aCurr.x, aCurr.y);
			float d2 = UsefulMethods.dist(e.x, e.y, aCurr.x, aCurr.y);
			if( bStart == null ){
				if( d1 < d2 ){
					bStart = chain;
					bDist = d1;
					bFlip = false;
				} else {
					bStart = chain;
					bDist = d2;
					bFlip = true;
				}
			} else {

				if( d1 < bDist || d2 < bDist){
					if( d1 < d2 ){
						bStart = chain;
						bDist = d1;
						bFlip = false;
					} else {
						bStart = chain;
						bDist = d2;
						bFlip = true;
					}
				}
			}
		}

		if( bStart == null ){

			return new PathTracer();
		} else{
			if( bFlip ){
				Collections.reverse(bOutside);
				for( PathSegmentChain chain: bOutside ){
					chain.flip();
				}
			}
			// Rotate the list so that the first is the closest
			Collections.rotate(bOutside, -bOutside.indexOf(bStart));
		}

		// allCurrents holds finished slices; currentSegs is the slice being built.
		List<List<PathSegment>> allCurrents = new ArrayList<>();
		List<PathSegment> currentSegs = new ArrayList<>();

		// These paints only draw the runs, the result and the crossings onto canvas.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.RED);
		p.setStrokeWidth(10);
		p.setAlpha(150);
		p.setStrokeCap(Paint.Cap.ROUND);
		Paint pA = new Paint(Paint.ANTI_ALIAS_FLAG);
		pA.setStyle(Paint.Style.STROKE);
		pA.setColor(Color.CYAN);
		pA.setStrokeWidth(10);
		pA.setStrokeCap(Paint.Cap.ROUND);
		Paint pB = new Paint(Paint.ANTI_ALIAS_FLAG);
		pB.setStyle(Paint.Style.STROKE);
		pB.setColor(Color.GREEN);
		pB.setStrokeWidth(10);
		pB.setStrokeCap(Paint.Cap.ROUND);
		Paint pC = new Paint(Paint.ANTI_ALIAS_FLAG);
		pC.setStyle(Paint.Style.STROKE);
		pC.setColor(Color.MAGENTA);
		pC.setStrokeWidth(10);
		pC.setStrokeCap(Paint.Cap.ROUND);

		// Draw individual chains
		for( PathSegmentChain chain: aOutside ){
			for( PathSegment seg: chain.segs){
				seg.draw(canvas, pA);
			}
		}
		for( PathSegmentChain chain: bOutside ){
			for( PathSegment seg: chain.segs){
				seg.draw(canvas, pB);
			}
		}

		// Alternate from each outside list to the nearest
		Point aLast = null;
		int itr = 0;
		// While there are points left
		while( !aOutside.isEmpty() || !bOutside.isEmpty() ){
			// Even turns take the a run whose start is nearest the last end, odd turns the nearest
			// b run; a jump longer than 30 units ends the current slice and starts another. The
			// first turn, with no last end yet, takes the first run of the list.
			int nearestIndex = 0;
			// If in a list
			if( itr % 2 == 0 ){
				// Check if points remain
				if( !aOutside.isEmpty() ){
					PathSegmentChain nearestChain = null;
					Point start = null;
					float bestDistance = 0f;
					if( aLast != null ){

						for( PathSegmentChain chain:aOutside ){
							start = chain.getStart();
							if( start == null )continue;
							float dist = UsefulMethods.dist(start.x, start.y, aLast.x, aLast.y);
							if( nearestChain == null ){
								nearestChain = chain;
								bestDistance = dist;
							} else if( dist < bestDistance ){
								nearestChain = chain;
								bestDistance = dist;
							}
						}
						if( nearestChain != null ){

							if( bestDistance > 30 ){
								// Break this up
								allCurrents.add(currentSegs);
								currentSegs = new ArrayList<>();
							}
							nearestIndex = aOutside.indexOf(nearestChain);
							nearestChain = aOutside.remove(nearestIndex);
						} else {
							// No nearest to retrieve so drop the first chain
							aOutside.remove(0);
						}

					} else {
						nearestChain = aOutside.remove( 0 );
					}

					if( nearestChain != null ){
						// Add segments to current
						for (PathSegment segment : nearestChain.segs) {
							currentSegs.add(segment);
						}

						// Set the last end point
						aLast = nearestChain.getEnd();
					}
				}
			} else {
				// If in b list
				// Check if points remain
				if( !bOutside.isEmpty() ){
					PathSegmentChain nearestChain = null;
					float bestDistance = 0f;
					Point start = null;
					if( aLast != null ){

						for( PathSegmentChain chain:bOutside ){
							start = chain.getStart();
							if( start == null )continue;
							float dist = UsefulMethods.dist(start.x, start.y, aLast.x, aLast.y);
							if( nearestChain == null ){
								nearestChain = chain;
								bestDistance = dist;
							} else if( dist < bestDistance ){
								nearestChain = chain;
								bestDistance = dist;
							}
						}

						if( nearestChain != null ){

							if( bestDistance > 30 ){
								// Break this up
								allCurrents.add(currentSegs);
								currentSegs = new ArrayList<>();
							}
							nearestIndex = bOutside.indexOf(nearestChain);
							nearestChain = bOutside.remove(nearestIndex);
						} else {
							// No nearest to retrieve so drop the first chain
							bOutside.remove(0);
						}

					} else {
						nearestChain = bOutside.remove(0);
					}

					if( nearestChain != null ){
						// Add segments to current
						for (PathSegment segment : nearestChain.segs) {
							currentSegs.add(segment);
						}
						// Set the last end point
						aLast = nearestChain.getEnd();
						// Stay on the b list after its end chain
						if( bFlip && nearestChain == firstB ){
							continue;
						} else if( !bFlip && nearestChain == lastB ){
							continue;
						}
					}
				}
			}

			itr++;
		}
		// The slice still open when the runs are used up is kept too.
		allCurrents.add( currentSegs );

		// Append slices together
		currentSegs = allCurrents.remove(0);
		// The first slice becomes the result, and each further slice is added as its own closed
		// part before the runs that border nothing.
		PathTracer result = createPathFromSegments(currentSegs);
		result.close();

		for( int i = 0; i < allCurrents.size(); i++ ){
			// Add segments to current
			currentSegs = allCurrents.get(i);
			PathSegmentChain segChain = new PathSegmentChain();
			for (PathSegment segment : currentSegs) {
				segChain.add(segment);
			}
			PathTracer slice = createPathFromSegments(segChain.segs);
			slice.close();
			result.addPath(slice);
		}
		// Add the uncut chains
		for( PathSegmentChain chain: bInside ){
			PathTracer part = createPathFromSegments(chain.segs);
			part.close();
			result.addPath(part);
		}
		// Add the uncut chains
		for( PathSegmentChain chain: aInside ){
			PathTracer part = createPathFromSegments(chain.segs);
			part.close();
			result.addPath(part);
		}

		// Draw result
		canvas.drawPath(result, p);

		// Draw intersections
		for( Intersection in: intersections ){
			canvas.drawCircle( in.point.x, in.point.y, 5, pC);
		}

		return result;
	}

	/**
	 * Runs a boolean operation on deep copies of the inputs, so first and second are left
	 * unchanged. A side of -1 keeps segments inside the other path and 1 those outside:
	 * intersection keeps both inside, union both outside, difference the first outside and the
	 * second inside, and xor joins the two differences. Any other op gives null.
	 */
	public static PathTracer booleanOp(PathTracer first, PathTracer second, int op) {
		PathTracer copy1 = new PathTracer();
		PathTracer copy2 = new PathTracer();
		copy1.set(first);
		copy2.set(second);
		PathTracer result;
		switch (op) {
			case 0:
				result = testBooleanOp(copy1, copy2, -1, -1);
				result.close();
				break;
			case 1:
				result = testBooleanOp(copy1, copy2, 1, 1);
				result.close();
				break;
			case 2:
				result = testBooleanOp(copy1, copy2, 1, -1);
				result.close();
				break;
			case 3: {
				PathTracer part1 = testBooleanOp(copy1, copy2, 1, -1);
				// testBooleanOp changes its inputs, so start again from the originals
				copy1.set(first);
				copy2.set(second);
				PathTracer part2 = testBooleanOp(copy1, copy2, -1, 1);
				result = new PathTracer();
				part1.close();
				part2.close();
				result.set(part1);
				result.addPath(part2);
				break;
			}
			default:
				result = null;
				break;
		}
		return result;
	}

	/**
	 * Closes both inputs with explicit lines, cuts them at their crossings, labels each segment
	 * inside or outside the other path and keeps the segments on the requested sides; the inputs
	 * are changed. The kept segments are chained greedily and turned into a path whose sub-paths
	 * break wherever the chain jumps more than 5 units.
	 */
	public static PathTracer testBooleanOp(PathTracer first, PathTracer second, int firstSide, int secondSide) {
		first.addCloseLine();
		second.addCloseLine();
		cutPathsAtIntersections(first, second);
		List<PathSegment> segments1 = first.getPathSegments();
		List<PathSegment> segments2 = second.getPathSegments();
		labelPathSegments(first, second, segments1, segments2);
		List<PathSegment> kept1 = new ArrayList<>();
		for (PathSegment seg : segments1) {
			if (seg.location == firstSide) {
				kept1.add(seg);
			}
		}
		List<PathSegment> kept2 = new ArrayList<>();
		for (PathSegment seg : segments2) {
			if (seg.location == secondSide) {
				kept2.add(seg);
			}
		}
		// When only one side kept anything, its segments are used in their original order without
		// chaining.
		if (kept1.isEmpty() && kept2.isEmpty()) {
			return new PathTracer();
		}
		if (kept1.isEmpty() && !kept2.isEmpty()) {
			return createPathFromSegments(kept2);
		}
		if (kept2.isEmpty() && !kept1.isEmpty()) {
			return createPathFromSegments(kept1);
		}
		PathSegment current = kept1.get(0);
		kept1.remove(0);
		List<PathSegment> ordered = new ArrayList<>();
		// chain the segments by always taking the one whose start or end is nearest to the current end
		while (!kept1.isEmpty() || !kept2.isEmpty()) {
			Point end = current.getEnd();
			float closest = 0;
			PathSegment next = null;
			List<PathSegment> source = kept1;
			boolean reversed = false;
			for (PathSegment seg : kept1) {
				Point segStart = seg.getStart();
				Point segEnd = seg.getEnd();
				float distStart = UsefulMethods.dist(end.x, end.y, segStart.x, segStart.y);
				float distEnd = UsefulMethods.dist(end.x, end.y, segEnd.x, segEnd.y);
				// A segment wins when either of its ends is nearer than the best so far, and is
				// flipped if its end is the nearer one, so a segment from (20,0) to (10,0) after
				// an end at (10,0) is added as (10,0) to (20,0).
				if (next == null || distStart < closest || distEnd < closest) {
					closest = Math.min(distStart, distEnd);
					reversed = distEnd < distStart;
					source = kept1;
					next = seg;
				}
			}
			for (PathSegment seg : kept2) {
				Point segStart = seg.getStart();
				Point segEnd = seg.getEnd();
				float distStart = UsefulMethods.dist(end.x, end.y, segStart.x, segStart.y);
				float distEnd = UsefulMethods.dist(end.x, end.y, segEnd.x, segEnd.y);
				if (next == null || distStart < closest || distEnd < closest) {
					closest = Math.min(distStart, distEnd);
					source = kept2;
					reversed = distEnd < distStart;
					next = seg;
				}
			}
			if (next != null) {
				source.remove(next);
				if (reversed) {
					next = next.flip();
				}
				ordered.add(next);
				current = next;
			}
		}
		return createPathFromSegments(ordered);
	}

	/**
	 * Makes the closing edge of the last part an explicit line from its end, ignoring trailing
	 * closes, to its start, rebuilds the records from all segments and closes again, so cutting
	 * and labelling see that edge.
	 */
	private void addCloseLine() {
		Point startPoint = getStartPoint();
		Point endPoint = getEndPoint(false);
		List<PathSegment> segments = getPathSegments();
		segments.add(new PathSegment(new Line(endPoint, startPoint), 0));
		set(createPathFromSegments(segments));
		close();
	}

	public void save(FileOutputStream out) throws IOException {
		synchronized (this) {
			synchronized (parts) {
				// Binary layout, big-endian as ByteBuffer writes by default: the part count, then
				// for each part its record count and the records, each a type int followed by its
				// points written by Point.save.
				out.write(ByteBuffer.allocate(4).putInt(parts.size()).array());
				// for each part
				for (List<PathObject> part : parts) {
					// Shape records write no bytes, so only the drawing steps are counted.
					int count = 0;
					for (PathObject object : part) {
						if (object.type <= PathObject.CUBIC_TO) count++;
					}
					out.write(ByteBuffer.allocate(4).putInt(count).array());
					for (PathObject object : part) {
						object.save(out);
					}
				}
			}
		}
	}

	/**
	 * Reads the layout written by save(FileOutputStream); buffer needs room for four bytes and
	 * must start at position 0, and is reused for every int. parts is replaced with a new list
	 * first, and reconstruct builds the native path at the end.
	 */
	public void load(InputStream in, ByteBuffer buffer) throws IOException {
		synchronized (this) {
			parts = new ArrayList<>();
			// get the number of parts
			int A = in.read();
			buffer.put((byte) A);
			// An end of stream at any count returns at once, leaving the records read so far and
			// skipping reconstruct.
			if (A == -1) return;
			for (int i = 1; i < 4; i++) {
				buffer.put((byte) in.read());
			}
			// Each int is assembled from four bytes put into buffer and read back with getInt
			// after rewind; the second rewind readies the buffer for the next value.
			buffer.rewind();
			int numParts = buffer.getInt();
			buffer.rewind();
			for (int i = 0; i < numParts; i++) {
				ArrayList<PathObject> part = new ArrayList<>();
				// get the number of objects in each part
				A = in.read();
				buffer.put((byte) A);
				if (A == -1) return;
				for (int j = 1; j < 4; j++) {
					buffer.put((byte) in.read());
				}
				buffer.rewind();
				int numObjects = buffer.getInt();
				buffer.rewind();
				// read into each object
				for (int j = 0; j < numObjects; j++) {
					load(in, buffer, part);
				}
				parts.add(part);
			}
			reconstruct();
		}
	}

	/**
	 * Reads one record: a type int, then no points for a close, one for a move or line, two for a
	 * quad and three for a cubic, each read by Point.load. An unknown type reads no points and
	 * adds nothing; end of stream at the type returns without adding.
	 */
	public void load(InputStream in, ByteBuffer buffer, List<PathObject> part) throws IOException {
		Point p = null;
		// read type
		int A = in.read();
		buffer.put((byte) A);
		if (A == -1) return;
		for (int i = 1; i < 4; i++) {
			buffer.put((byte) in.read());
		}
		buffer.rewind();
		int type = buffer.getInt();
		buffer.rewind();
		PathTracer.MoveTo moveTo;
		PathTracer.Close close;
		PathTracer.LineTo lineTo;
		PathTracer.CubicTo cubicTo;
		PathTracer.QuadTo quadTo;
		// type of object to construct
		int size = 0;
		switch (type) {
			case 0:
				size = 0;
				break;
			case 1:
				size = 1;
				break;
			case 2:
				size = 1;
				break;
			case 3:
				size = 2;
				break;
			case 4:
				size = 3;
				break;
		}
		Point[] points = new Point[size];
		// read data for object
		for (int i = 0; i < size; i++) {
			p = new Point(0, 0);
			p.load(in, buffer);
			points[i] = p;
		}
		switch (type) {
			case 0:
				close = new Close();
				part.add(close);
				break;
			case 1:
				moveTo = new MoveTo(points[0].x, points[0].y);
				part.add(moveTo);
				break;
			case 2:
				lineTo = new LineTo(points[0].x, points[0].y);
				part.add(lineTo);
				break;
			case 3:
				quadTo = new QuadTo(points[0].x, points[0].y, points[1].x, points[1].y);
				part.add(quadTo);
				break;
			case 4:
				cubicTo = new CubicTo(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y);
				part.add(cubicTo);
				break;
		}
	}

	/**
	 * Returns a new path in which each line, quad and cubic is cut at equal parameter steps: count
	 * = length / segment, rounded down, gives cuts at t = 1/(count+1), 2/(count+1) and so on. A
	 * length of 10 with segment 3 gives count 3 and cuts at t = 0.25, 0.5 and 0.75; a piece
	 * shorter than segment is copied whole. This path is unchanged and shape records are skipped.
	 */
	public PathTracer cutUp(float segment) {
		PathTracer out = new PathTracer();
		synchronized (parts) {
			Point p = null;
			for (List<PathObject> part : parts) {
				for (PathObject object : part) {
					List<Point> points = object.getPoints();
					// Close records return no points but are still handled.
					if (points == null && object.type != PathObject.CLOSE) continue;
					switch (object.type) {
						case 0:
							out.close();
							// After a close the cursor is cleared, so a segment with no move
							// before it is measured from (0,0).
							p = null;
							break;
						case 1: // moveTo
							p = points.get(0);
							out.moveTo(p.x, p.y);
							break;
						case 2: // lineTo
							Point c = points.get(0);
							if(p == null){
								//  no moveTo yet, start from 0,0
								p = new Point(0, 0);
							}
							Line l = new Line(p, c);
							int count = (int)(l.getLength() / segment);
							if(count == 0){
								out.lineTo(c.x, c.y);
							}else{
								List<Float> ts = new ArrayList<Float>();
								for (int i = 0; i < count; i++) {
									ts.add((float)(i + 1)/(float)(count + 1));
								}
								float[] tValues = new float[ts.size()];
								for(int i = 0; i < tValues.length; i++){
									tValues[i] = ts.get(i);
								}
								List<Line> lines = l.cut(tValues);
								for (Line line : lines) {
									out.lineTo(line.x2, line.y2);
								}
							}
							p = c;
							break;
						case 3: // quadTo
							Point p2 = points.get(0);
							Point c2 = points.get(1);
							if(p == null){
								//  no moveTo yet, start from 0,0
								p = new Point(0, 0);
							}
							QuadraticBezier q = new QuadraticBezier(p.x, p.y, p2.x, p2.y, c2.x, c2.y);
							count = (int)(q.getLength() / segment);
							if(count == 0){
								out.quadTo(p2.x, p2.y, c2.x, c2.y);
							}else{
								List<Float> ts = new ArrayList<Float>();
								for (int i = 0; i < count; i++) {
									ts.add((float)(i + 1)/(float)(count + 1));
								}
								float[] tValues = new float[ts.size()];
								for(int i = 0; i < tValues.length; i++){
									tValues[i] = ts.get(i);
								}
								List<QuadraticBezier> lines = q.cut(tValues);
								for (QuadraticBezier line : lines) {
									out.quadTo(line.x2, line.y2, line.x3, line.y3);
								}
							}
							p = c2;
							break;
						case 4: // cubic
							Point c3 = points.get(0);
							Point c4 = points.get(1);
							Point p3 = points.get(2);
							if(p == null){
								//  no moveTo yet, start from 0,0
								p = new Point(0, 0);
							}
							CubicBezier cab = new CubicBezier(p.x, p.y, c3.x, c3.y, c4.x, c4.y, p3.x, p3.y);
							count = (int)(cab.getLength() / segment);
							if(count == 0){
								out.cubicTo(c3.x, c3.y, c4.x, c4.y, p3.x, p3.y);
							}else{
								List<Float> ts = new ArrayList<Float>();
								for (int i = 0; i < count; i++) {
									ts.add((float)(i + 1)/(float)(count + 1));
								}
								float[] tValues = new float[ts.size()];
								for(int i = 0; i < tValues.length; i++){
									tValues[i] = ts.get(i);
								}
								List<CubicBezier> lines = cab.cut(tValues);
								for (CubicBezier line : lines) {
									out.cubicTo(line.x2, line.y2, line.x3, line.y3, line.x4, line.y4);
								}
							}
							p = p3;
							break;
					}
				}
			}
		}
		return out;
	}

	/**
	 * Smooths joints between consecutive curves in a part: where a quad or cubic follows another
	 * curve, the earlier curve's end point is moved to getCenter of its last control and the later
	 * curve's first control. Records are edited in place and the native path is not rebuilt here,
	 * so reconstruct must follow.
	 */
	public void smooth() {
		synchronized (parts) {
			for(List<PathObject> part : parts){
				PathObject pr = null;
				for(PathObject object : part){
					List<Point> points = object.getPoints();
					if (points == null) continue;
					switch(object.type){
						case 1: // moveTo
							Point p = points.get(0);
							break;
						case 2: // lineTo
							Point c = points.get(0);
							break;
						case 3: // quadTo
							Point c2 = points.get(0);
							Point e2 = points.get(1);
							if(pr == null){
								break;
							}
							if(pr.type == 3){
								List<Point> prPoints = pr.getPoints();
								if(prPoints == null) break;
								Point cr2 = prPoints.get(0);
								Point c1 = prPoints.get(1);
								Line l = new Line(cr2, c2);
								Point m = l.getCenter();
								c1.x = m.x;
								c1.y = m.y;
							}else if(pr.type == 4){
								List<Point> prPoints = pr.getPoints();
								if(prPoints == null) break;
								Point cr3 = prPoints.get(0);
								Point cr2 = prPoints.get(1);
								Point c1 = prPoints.get(2);
								Line l = new Line(cr2, c2);
								Point m = l.getCenter();
								c1.x = m.x;
								c1.y = m.y;
							}
							break;
						case 4: // cubic
							Point c1 = points.get(0);
							Point c2b = points.get(1);
							Point p3 = points.get(2);
							if(pr == null){
								break;
							}
							if(pr.type == 3){
								List<Point> prPoints = pr.getPoints();
								if(prPoints == null) break;
								Point cr2 = prPoints.get(0);
								Point c1b = prPoints.get(1);
								Line l = new Line(cr2, c1);
								Point m = l.getCenter();
								c1b.x = m.x;
								c1b.y = m.y;
							}else if(pr.type == 4){
								List<Point> prPoints = pr.getPoints();
								if(prPoints == null) break;
								Point cr3 = prPoints.get(0);
								Point cr2 = prPoints.get(1);
								Point c1b = prPoints.get(2);
								Line l = new Line(cr2, c1);
								Point m = l.getCenter();
								c1b.x = m.x;
								c1b.y = m.y;
							}
							break;
					}
					pr = object;
				}
			}
		}
	}

	/**
	 * Returns a new path copying each segment, but when Line.distanceFromLine puts the point
	 * before a segment's first point more than 2 units from the line joining the point two back to
	 * that first point, two zero-length quads at the earlier point are added first. Shape records
	 * are skipped.
	 */
	public PathTracer replaceCornersWithCurves() {
		PathTracer out = new PathTracer();
		synchronized (parts) {
			for (List<PathObject> part : parts) {
				Point p = new Point(0, 0);
				for (PathObject object : part) {
					List<Point> points = object.getPoints();
					if (points == null && object.type != PathObject.CLOSE) continue;
					switch (object.type) {
						case 0:
							out.close();
							break;
						case 1: // moveTo
							p = points.get(0);
							out.moveTo(p.x, p.y);
							break;
						case 2: // lineTo
							p = points.get(0);
							// getPointIndex matches by identity; the first point is a live record
							// point, so it is found.
							int index = getPointIndex(p);
							if (index > -1) {
								Point pr2 = getMoveablePoint(index - 2);
								Point pr = getMoveablePoint(index - 1);
								Line l = null;
								if (pr2 != null && pr != null) {
									l = new Line(pr2, p);
								}
								if (l != null) {
									// the previous point is off the straight line: add a corner there
									float dist = Line.distanceFromLine(l, pr);
									if (dist > 2) {
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
									}
								}
							}
							out.lineTo(p.x, p.y);
							break;
						case 3: // quadTo
							p = points.get(0);
							Point c2 = points.get(1);
							index = getPointIndex(p);
							if (index > -1) {
								Point pr2 = getMoveablePoint(index - 2);
								Point pr = getMoveablePoint(index - 1);
								Line l = null;
								if (pr2 != null && pr != null) {
									l = new Line(pr2, p);
								}
								if (l != null) {
									// the previous point is off the straight line: add a corner there
									float dist = Line.distanceFromLine(l, pr);
									if (dist > 2) {
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
									}
								}
							}
							out.quadTo(p.x, p.y, c2.x, c2.y);
							break;
						case 4: // cubic
							p = points.get(0);
							Point c3 = points.get(1);
							Point c4 = points.get(2);
							index = getPointIndex(p);
							if (index > -1) {
								Point pr2 = getMoveablePoint(index - 2);
								Point pr = getMoveablePoint(index - 1);
								Line l = null;
								if (pr2 != null && pr != null) {
									l = new Line(pr2, p);
								}
								if (l != null) {
									// the previous point is off the straight line: add a corner there
									float dist = Line.distanceFromLine(l, pr);
									if (dist > 2) {
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
										out.quadTo(pr.x, pr.y, pr.x, pr.y);
									}
								}
							}
							out.cubicTo(p.x, p.y, c3.x, c3.y, c4.x, c4.y);
							break;
					}
				}
			}
		}
		return out;
	}

	/**
	 * Cuts both paths at their crossings, so p1 and p2 are changed, labels the segments and
	 * strokes each one green when inside the other path and red otherwise.
	 */
	public static void testBool(Canvas g, PathTracer p1, PathTracer p2) {
		Paint one = new Paint(Paint.ANTI_ALIAS_FLAG);
		one.setStyle(Paint.Style.STROKE);
		one.setStrokeWidth(4);
		one.setColor(Color.GREEN);
		Paint two = new Paint(Paint.ANTI_ALIAS_FLAG);
		two.set(one);
		two.setColor(Color.RED);

		cutPathsAtIntersections(p1,p2);

		List<PathSegment> segments1 = p1.getPathSegments();
		List<PathSegment> segments2 = p2.getPathSegments();
		labelPathSegments(p1, p2, segments1, segments2);

		for(PathTracer.PathSegment seg : segments1){
			g.drawPath(seg.getPath(),seg.location == -1 ? one : two);
		}
		for(PathTracer.PathSegment seg : segments2){
			g.drawPath(seg.getPath(),seg.location == -1 ? one : two);
		}
	}

	private static PathTracer createPathFromSegments(List<PathSegmentChain> chains1, List<PathSegmentChain> chains2,
			List<PathSegmentChain> chains3, List<PathSegmentChain> chains4) {
		new PathTracer();
		return null;
	}

	/**
	 * Returns a new path where each line becomes a cubic with controls at t = 0.33 and 0.66 along
	 * it, so it keeps its course but gains handles. Moves, quads, cubics and closes are copied;
	 * shape records are skipped.
	 */
	public PathTracer replaceLinesWithCurves() {
		PathTracer t = new PathTracer();
		synchronized (parts) {
			for (List<PathTracer.PathObject> subPart : parts) {
				Point previous = null;
				for (PathTracer.PathObject part : subPart) {
					List<Point> points = part.getPoints();
					// Objects that return no points, other than a close, are skipped entirely.
					if (points == null && part.type != PathTracer.PathObject.CLOSE) continue;
					switch (part.type) {
						case PathTracer.PathObject.MOVE_TO:
							previous = points.get(0);
							t.moveTo(previous.x, previous.y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							Point q0 = points.get(0);
							Point q1 = points.get(1);
							previous = q1;
							t.quadTo(q0.x, q0.y, q1.x, q1.y);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							Point c0 = points.get(0);
							Point c1 = points.get(1);
							Point c2 = points.get(2);
							previous = c2;
							t.cubicTo(c0.x, c0.y, c1.x, c1.y, c2.x, c2.y);
							break;
						case PathTracer.PathObject.LINE_TO:
							Point end = points.get(0);
							// A line with no earlier point in its part, or one right after a
							// close, starts from (0,0).
							Point start = previous == null ? new Point(0f, 0f) : previous;
							Line line = new Line(start, end);
							Point m0 = line.getPointAtT(0.33f);
							Point m1 = line.getPointAtT(0.66f);
							previous = end;
							t.cubicTo(m0.x, m0.y, m1.x, m1.y, end.x, end.y);
							break;
						case PathTracer.PathObject.CLOSE:
							previous = null;
							t.close();
					}
				}
			}
		}
		return t;
	}

	/**
	 * Splits the path into separate PathTracers, one per part plus a new one at each move that
	 * follows drawn content; each is filled by replaying the records and handed out as a copy made
	 * with set.
	 */
	public List<PathTracer> getPaths(){
		List<PathTracer> result = new ArrayList<>();
		for (List<PathTracer.PathObject> subPart : parts) {
			PathTracer p = new PathTracer();
			for (PathTracer.PathObject part : subPart) {
				if(part.type == PathObject.MOVE_TO && !p.isEmpty()){
					PathTracer p2 = new PathTracer();
					p2.set(p);
					result.add(p2);
					p = new PathTracer();
				}
				part.addToPath(p);
			}
			if(!p.isEmpty()) {
				PathTracer p2 = new PathTracer();
				p2.set(p);
				result.add(p2);
			}
		}
		return result;
	}

	public PathTracer getFillPathFromPaint(PathTracer t, Paint paint){
		if(paint.getStyle() == Paint.Style.FILL){
			return t;
		}
		PathTracer filled = new PathTracer();

		float width = paint.getStrokeWidth();

		for (List<PathTracer.PathObject> subPart : parts) {
			for (PathTracer.PathObject part : subPart) {

			}
		}

		return filled;
	}

	/**
	 * Builds the same line-to-cubic copy as replaceLinesWithCurves but skips every record without
	 * points, so closes are dropped along with shape records.
	 */
	public PathTracer removeUselessObjects() {
		PathTracer t = new PathTracer();
		synchronized (parts) {
			for (List<PathTracer.PathObject> subPart : parts) {
				Point previous = null;
				for (PathTracer.PathObject part : subPart) {
					List<Point> points = part.getPoints();
					if (points == null) continue;
					switch (part.type) {
						case PathTracer.PathObject.MOVE_TO:
							previous = points.get(0);
							t.moveTo(previous.x, previous.y);
							break;
						case PathTracer.PathObject.QUAD_TO:
							Point q0 = points.get(0);
							Point q1 = points.get(1);
							previous = q1;
							t.quadTo(q0.x, q0.y, q1.x, q1.y);
							break;
						case PathTracer.PathObject.CUBIC_TO:
							Point c0 = points.get(0);
							Point c1 = points.get(1);
							Point c2 = points.get(2);
							previous = c2;
							t.cubicTo(c0.x, c0.y, c1.x, c1.y, c2.x, c2.y);
							break;
						case PathTracer.PathObject.LINE_TO:
							Point end = points.get(0);
							Point start = previous == null ? new Point(0f, 0f) : previous;
							Line line = new Line(start, end);
							Point m0 = line.getPointAtT(0.33f);
							Point m1 = line.getPointAtT(0.66f);
							previous = end;
							t.cubicTo(m0.x, m0.y, m1.x, m1.y, end.x, end.y);
							break;
						case PathTracer.PathObject.CLOSE:
							previous = null;
							t.close();
					}
				}
			}
		}
		return t;
	}

	/**
	 * Average distance between the two paths sampled at the same fractions of their lengths, 0,
	 * 0.05, 0.10 and so on up to at most 1; only the first contour of each is measured. Identical
	 * paths give 0.
	 */
	public float compare(PathTracer path){
		PathMeasure measure1 = new PathMeasure(this, false);
		PathMeasure measure2 = new PathMeasure(path, false);

		float totalDist = 0;
		int count = 0;
		float pos1[] = new float[2];
		float pos2[] = new float[2];
		float length1 = measure1.getLength();
		float length2 = measure2.getLength();
		float inc = .05f;
		for(float i = 0; i <= 1; i += inc){
			measure1.getPosTan(length1 * i, pos1, null);
			measure2.getPosTan(length2 * i, pos2, null);
			totalDist += UsefulMethods.dist(pos1[0], pos1[1], pos2[0], pos2[1]);
			count++;
		}
		return totalDist / count;
	}

	/**
	 * Appends path's segments to this path's, inserting a joining line when the gap is over 5
	 * units, and rebuilds the records from the combined list.
	 */
	public void concat(PathTracer path){
		List<PathSegment> segs1 = getPathSegments();
		List<PathSegment> segs2 = path.getPathSegments();
		PathSegmentChain pathSegmentChain = new PathSegmentChain(segs1);
		pathSegmentChain.concat(new PathSegmentChain(segs2));
		PathTracer pathTracer = PathTracer.createPathFromSegments(pathSegmentChain.segs);
		set(pathTracer);
	}

	/**
	 * Writes newpath and then each record's PostScript command; it adds no stroke or fill, and
	 * shape records write nothing.
	 */
	public void toEPS(FileWriter writer) throws IOException {
		synchronized (this) {
			synchronized (parts) {
				writer.write("newpath");
				writer.write(System.getProperty("line.separator"));
				for (List<PathTracer.PathObject> subPart : parts) {
					for (PathTracer.PathObject part : subPart) {
						part.toEPS(writer);
					}
				}
			}
		}
	}

	/**
	 * Text format read by the PathTracer(String, BufferedReader) constructor: a PATH line, one
	 * line per record, then END-PATH. Shape records write an empty line, which the reader skips.
	 */
	public void save(FileWriter writer) throws IOException {
		synchronized (parts) {
			writer.write("PATH");
			writer.write(System.getProperty("line.separator"));
			for (List<PathTracer.PathObject> subPart : parts) {
				for (PathTracer.PathObject part : subPart) {
					part.save(writer);
					writer.write(System.getProperty("line.separator"));
				}
			}
			writer.write("END-PATH");
			writer.write(System.getProperty("line.separator"));
		}
	}

	/**
	 * An ordered list of segments handled as one run.
	 */
	private static class PathSegmentChain{
		List<PathSegment> segs = new ArrayList<>();
		public PathSegmentChain(){

		}

		/**
		 * Keeps the given list rather than a copy, so cut, add and concat also change the caller's
		 * list.
		 */
		public PathSegmentChain(List<PathSegment> segs){
			this.segs = segs;
		}

		/**
		 * Replaces the segment whose closest point to p, within radius, is nearest with the pieces
		 * of its cut at p, keeping their place: [A, B, C] with B cut into B1 and B2 becomes [A,
		 * B1, B2, C]. With no segment in range the chain is unchanged.
		 */
		public void cut(Point p, float radius){
			PathSegment segment = null;
			float distance = 0f;
			for(PathSegment seg : segs){
				Point closest = seg.getClosestPoint(p, radius);
				if(closest != null){
					float dist = UsefulMethods.dist(p.x, p.y, closest.x, closest.y);
					if(segment == null || dist < distance) {
						segment = seg;
						distance = dist;
					}
				}
			}
			if(segment != null) {
				List<PathSegment> cut = segment.cut(p);
				int index = segs.indexOf(segment);
				segs.remove(index);
				for(int i = 0; i < cut.size(); i++){
					segs.add(index + i, cut.get(i));
				}
			}
		}

		public void add(PathSegment seg){
			segs.add(seg);
		}

		/**
		 * A gap of more than 5 units between this chain's end and the other's start is bridged
		 * with a line before the other chain's segments are appended.
		 */
		public void concat(PathSegmentChain chain){
			if(!segs.isEmpty() && !chain.isEmpty()){
				Point end = getEnd();
				Point start = chain.getStart();
				float dist = UsefulMethods.dist(end.x, end.y, start.x, start.y);
				if(dist > 5)
					segs.add(new PathSegment(new Line(end, start), PathSegment.LINE));
			}
			for(PathSegment segment : chain.segs){
				segs.add(segment);
			}
		}

		public void flip(){
			List<PathSegment> flipped = new ArrayList<>();
			// The reverse happens in the current list, so a list handed to the constructor is
			// reversed too, before segs is replaced by the new list of flipped segments.
			Collections.reverse(segs);
			for(PathSegment segment : segs){
				flipped.add(segment.flip());
			}
			segs = flipped;
		}

		public Point getStart(){
			return !segs.isEmpty() ? segs.get(0).getStart() : null;
		}

		public Point getEnd(){
			return !segs.isEmpty() ? segs.get(segs.size() - 1).getEnd() : null;
		}

		public boolean isEmpty(){
			return segs.isEmpty();
		}

	}

	/**
	 * One line or Bézier curve from getPathSegments, with a label telling whether it lies inside
	 * or outside the other path in a boolean operation.
	 */
	public static class PathSegment{
		public static final int UNDEFINED = 0;
		public static final int IN = -1;
		public static final int OUT = 1;

		/**
		 * Set by labelPathSegments to IN or OUT; new segments, including flipped copies, start as
		 * UNDEFINED.
		 */
		private int location = UNDEFINED;

		public static final int LINE = 0;
		public static final int QUAD = 1;
		public static final int CUBIC = 2;

		/**
		 * Built on the first getPath call and kept for later calls.
		 */
		private PathTracer path = null;
		/**
		 * A Line, QuadraticBezier or CubicBezier, matching type.
		 */
		private Object object;
		private int type;

		public PathSegment(Object obj, int type){
			this.object = obj;
			this.type = type;
		}

		/**
		 * Returns a new segment running the other way: the endpoints swap, a quad keeps its
		 * control and a cubic swaps its two controls. An unknown type gives null.
		 */
		public PathSegment flip(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new PathSegment(new Line(line.x2, line.y2, line.x1, line.y1), LINE);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new PathSegment(new QuadraticBezier(quad.x3, quad.y3,
							quad.x2, quad.y2,
							quad.x1, quad.y1), QUAD);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new PathSegment(new CubicBezier(cubic.x4, cubic.y4, cubic.x3, cubic.y3,
							cubic.x2, cubic.y2, cubic.x1, cubic.y1), CUBIC);
			}
			return null;
		}

		public void draw(Canvas canvas, Paint paint){
			switch (type){
				case LINE:
					Line line = (Line)object;
					canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint);
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					Path quadPath = new Path();
					quadPath.moveTo(quad.x1, quad.y1);
					quadPath.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
					canvas.drawPath(quadPath, paint);
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					Path cubicPath = new Path();
					cubicPath.moveTo(cubic.x1, cubic.y1);
					cubicPath.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
					canvas.drawPath(cubicPath, paint);
					break;
			}
		}

		public void draw(Canvas canvas){
			switch (type){
				case LINE:
					Line line = (Line)object;
					canvas.drawLine(line.x1, line.y1, line.x2, line.y2, getPaint());
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					Path quadPath = new Path();
					quadPath.moveTo(quad.x1, quad.y1);
					quadPath.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
					canvas.drawPath(quadPath, getPaint());
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					Path cubicPath = new Path();
					cubicPath.moveTo(cubic.x1, cubic.y1);
					cubicPath.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
					canvas.drawPath(cubicPath, getPaint());
					break;
			}
		}

		/**
		 * Gray when unlabelled, blue inside and red outside, as a 5-pixel stroke.
		 */
		private Paint getPaint(){
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStrokeWidth(5f);
			p.setStyle(Paint.Style.STROKE);
			if(location == UNDEFINED)
				p.setColor(Color.GRAY);
			else if(location == IN)
				p.setColor(Color.BLUE);
			else
				p.setColor(Color.RED);
			return p;
		}

		public Point getStart(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new Point(line.x1, line.y1);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new Point(quad.x1, quad.y1);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new Point(cubic.x1, cubic.y1);
			}
			return null;
		}

		public Point getEnd(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return new Point(line.x2, line.y2);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return new Point(quad.x3, quad.y3);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return new Point(cubic.x4, cubic.y4);
			}
			return null;
		}

		/**
		 * 1 when both segments have the same type and exactly equal points in the same order, -1
		 * when they are the same curve reversed, and 0 otherwise, including for different types.
		 */
		public int compareTo(PathSegment seg){
			if(type != seg.type)
				return 0;

			switch (type){
				case LINE:
					Line line = (Line)object;
					Line lineOther = (Line)seg.object;

					if(line.x1 == lineOther.x1 &&
							line.y1 == lineOther.y1 &&
							line.x2 == lineOther.x2 &&
							line.y2 == lineOther.y2){
						return 1;
					}else if(line.x1 == lineOther.x2 &&
							line.y1 == lineOther.y2 &&
							line.x2 == lineOther.x1 &&
							line.y2 == lineOther.y1) {
						return -1;
					}

					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					QuadraticBezier quadOther = (QuadraticBezier)seg.object;

					if(quad.x1 == quadOther.x1 &&
							quad.y1 == quadOther.y1 &&
							quad.x2 == quadOther.x2 &&
							quad.y2 == quadOther.y2 &&
							quad.x3 == quadOther.x3 &&
							quad.y3 == quadOther.y3){
						return 1;
					}else if(quad.x1 == quadOther.x3 &&
							quad.y1 == quadOther.y3 &&
							quad.x3 == quadOther.x1 &&
							quad.y3 == quadOther.y1 &&
							quad.x2 == quadOther.x2 &&
							quad.y2 == quadOther.y2) {
						return -1;
					}

					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					CubicBezier cubicOther = (CubicBezier)seg.object;

					if(cubic.x1 == cubicOther.x1 &&
							cubic.y1 == cubicOther.y1 &&
							cubic.x2 == cubicOther.x2 &&
							cubic.y2 == cubicOther.y2 &&
							cubic.x3 == cubicOther.x3 &&
							cubic.y3 == cubicOther.y3 &&
							cubic.x4 == cubicOther.x4 &&
							cubic.y4 == cubicOther.y4){
						return 1;
					}else if(cubic.x1 == cubicOther.x4 &&
							cubic.y1 == cubicOther.y4 &&
							cubic.x4 == cubicOther.x1 &&
							cubic.y4 == cubicOther.y1 &&
							cubic.x2 == cubicOther.x3 &&
							cubic.y2 == cubicOther.y3 &&
							cubic.x3 == cubicOther.x2 &&
							cubic.y3 == cubicOther.y2) {
						return -1;
					}

					break;
			}
			return 0;
		}

		/**
		 * The path is built on first use, so later changes to the geometry object do not show in
		 * it.
		 */
		public PathTracer getPath(){
			if(path == null){
				path = new PathTracer();
				switch (type){
					case LINE:
						Line line = (Line)object;
						path.moveTo(line.x1, line.y1);
						path.lineTo(line.x2, line.y2);
						break;
					case QUAD:
						QuadraticBezier quad = (QuadraticBezier)object;
						path.moveTo(quad.x1, quad.y1);
						path.quadTo(quad.x2, quad.y2, quad.x3, quad.y3);
						break;
					case CUBIC:
						CubicBezier cubic = (CubicBezier)object;
						path.moveTo(cubic.x1, cubic.y1);
						path.cubicTo(cubic.x2, cubic.y2, cubic.x3, cubic.y3, cubic.x4, cubic.y4);
						break;
				}
			}
			return path;
		}

		/**
		 * Splits the geometry at point with its own cut and wraps each piece as a segment of the
		 * same type, in the order cut returns them.
		 */
		public List<PathSegment> cut(Point point){
			List<PathSegment> segs = new ArrayList<>();
			switch (type){
				case LINE:
					Line line = (Line)object;
					List<Line> lines = line.cut(point);
					for(Line l : lines)
						segs.add(new PathSegment(l, LINE));
					break;
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					List<QuadraticBezier> quads = quad.cut(point);
					for(QuadraticBezier q : quads)
						segs.add(new PathSegment(q, QUAD));
					break;
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					List<CubicBezier> cubics = cubic.cut(point);
					for(CubicBezier c : cubics)
						segs.add(new PathSegment(c, CUBIC));
					break;
			}
			return segs;
		}

		public Point getClosestPoint(Point p1, float radius){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return line.getClosestPoint(p1, radius);
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return quad.getClosestPoint(p1, radius);
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return cubic.getClosestPoint(p1, radius);
			}
			return null;
		}

		public float getLength(){
			switch (type){
				case LINE:
					Line line = (Line)object;
					return line.getLength();
				case QUAD:
					QuadraticBezier quad = (QuadraticBezier)object;
					return quad.getLength();
				case CUBIC:
					CubicBezier cubic = (CubicBezier)object;
					return cubic.getLength();
			}
			return 0;
		}
	}

	private interface SmartPointActionListener{
		void draw(Canvas canvas);
		void onMove(float dx, float dy);
		void onRotate(float rotation);
	}

	/**
	 * A Point whose draw, move and rotate calls are all passed on to its listener.
	 */
	private class SmartPoint extends Point{
		private SmartPointActionListener listener;
		public SmartPoint(int x, int y, SmartPointActionListener listener){
			super(x, y);
			this.listener = listener;
		}

		public void draw(Canvas canvas){
			listener.draw(canvas);
		}

		public void move(float dx, float dy){
			listener.onMove(dx, dy);
		}

		public void rotate(float rotation){
			listener.onRotate(rotation);
		}
	}

	/**
	 * Ends a sub-path; it has no data and no editable points.
	 */
	private class Close extends PathObject{
		public Close(){
			type = CLOSE;
		}

		@Override
		public float[] getData() {
			return new float[0];
		}

		@Override
		public PathObject copy() {
			return new Close();
		}

		@Override
		public void addToPath(Path path) {
			path.close();
		}

		@Override
		public void transform(Matrix matrix) {

		}

		/**
		 * Adds the closing line from the current position back to the sub-path start and moves the
		 * cursor there.
		 */
		@Override
		public ArrayList<Line> getLineSegments(Point previous, Point p){
			ArrayList<Line> lines = new ArrayList<>();
			lines.add(new Line(p, previous));
			p.x = previous.x;
			p.y = previous.y;
			return lines;
		}

		/**
		 * Writes only its four-byte type int, matching the zero points the binary loader reads for
		 * type 0.
		 */
		@Override
		public void save(FileOutputStream stream) throws IOException{
			stream.write(ByteBuffer.allocate(Integer.SIZE / 8).putInt(CLOSE).array());
		}

		@Override
		public void toEPS(FileWriter writer) throws IOException {
			writer.write("closepath");
			writer.write(System.getProperty("line.separator"));
		}

		@Override
		public void save(FileWriter writer) throws IOException{
			writer.write("V");
		}

		@Override
		public String toSVG() {
			return "Z";
		}
	}

	/**
	 * Keeps the eight corner radii in the x, y pair order that Path.addRoundRect takes.
	 */
	private class RoundRect extends PathObject {
		RectF rect;
		float[] radii;
		float dir;
		public RoundRect(RectF rect, float[] radius, float ccw) {
			type = ROUND_RECT;
			this.rect = rect;
			this.radii = radius;
			this.dir = ccw;
		}

		public RoundRect(RectF rect, float radX, float radY, float ccw) {
			type = ROUND_RECT;
			this.rect = rect;
			// A single rx, ry pair is repeated for all four corners.
			this.radii = new float[]{radX, radY, radX, radY, radX, radY, radX, radY};
			this.dir = ccw;
		}

		@Override
		public float[] getData() {
			return new float[] {
					rect.left, rect.top, rect.right, rect.bottom,
					radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7],
					dir
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {
					rect.left, rect.top, rect.right, rect.bottom, 
					radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]
			};
			mat.mapPoints(pts);
			rect.set(pts[0], pts[1], pts[2], pts[3]);
			radii[0] = pts[4];
			radii[1] = pts[5];
			radii[2] = pts[6];
			radii[3] = pts[7];
			radii[4] = pts[8];
			radii[5] = pts[9];
			radii[6] = pts[10];
			radii[7] = pts[11];
		}

		@Override
		public PathObject copy() {
			return new RoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), 
					new float[]{radii[0], radii[1], radii[2], radii[3], radii[4], radii[5], radii[6], radii[7]}, dir);
		}

		/**
		 * Rect, Oval and RoundRect records are always re-added counter-clockwise, whatever
		 * direction they store.
		 */
		@Override
		public void addToPath(Path path) {
			path.addRoundRect(rect, radii, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			return null;
		}

	}

	private class Rect extends PathObject {
		RectF rect;
		float dir;
		public Rect(float left, float top, float right, float bottom, float ccw) {
			type = RECT;
			this.rect = new RectF(left, top, right, bottom);
			this.dir = ccw;
		}

		/**
		 * Keeps the caller's RectF rather than a copy, so transform also changes that object.
		 */
		public Rect(RectF rect, float ccw) {
			type = RECT;
			this.rect = rect;
			this.dir = ccw;
		}

		@Override
		public float[] getData() {
			return new float[] {
					rect.left, rect.top, rect.right, rect.bottom, dir
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {rect.left, rect.top, rect.right, rect.bottom};
			mat.mapPoints(pts);
			rect.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Rect(new RectF(rect.left, rect.top, rect.right, rect.bottom), dir);
		}

		@Override
		public void addToPath(Path path) {
			path.addRect(rect, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			return "<rect x= \""+rect.left+"\" y=\""+rect.top+"\" width=\""+rect.width()+"\" height=\""+rect.height()+"\"/>\n";
		}

	}

	private class Oval extends PathObject {
		RectF oval;
		float dir;
		/**
		 * Keeps the caller's RectF, and transform changes it in place.
		 */
		public Oval(RectF oval, float ccw) {
			type = OVAL;
			this.oval = oval;
			this.dir = ccw;
		}

		@Override
		public float[] getData() {
			return new float[] {
					oval.left, oval.top, oval.right, oval.bottom, dir
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			mat.mapPoints(pts);
			oval.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Oval(new RectF(oval.left, oval.top, oval.right, oval.bottom), dir);
		}

		@Override
		public void addToPath(Path path) {
			path.addOval(oval, Path.Direction.CCW);
		}

		@Override
		public String toSVG() {
			return "<ellipse cx=\""+oval.centerX()+"\" cy=\""+oval.centerY()+"\" rx=\""+(oval.width()/2)+"\" ry=\""+(oval.height()/2)+"\"/>\n";
		}

	}

	private class Arc extends PathObject {
		RectF oval;
		float startAngle;
		float sweepAngle;

		public Arc(RectF oval, float startAngle, float sweepAngle) {
			type = ARC;
			this.oval = oval;
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
		}

		@Override
		public float[] getData() {
			return new float[] {
					oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle
			};
		}

		/**
		 * Only the corners of the bounding box are mapped; the start and sweep angles stay as they
		 * are.
		 */
		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {oval.left, oval.top, oval.right, oval.bottom};
			mat.mapPoints(pts);
			oval.set(pts[0], pts[1], pts[2], pts[3]);
		}

		@Override
		public PathObject copy() {
			return new Arc(new RectF(oval.left, oval.top, oval.right, oval.bottom), startAngle, sweepAngle);
		}

		@Override
		public void addToPath(Path path) {
			path.addArc(oval, startAngle, sweepAngle);
		}

		@Override
		public String toSVG() {
			return null;
		}

	}

	/**
	 * Cubic segment from the current position through two controls to an end point.
	 */
	private class CubicTo extends PathObject {
		Point control1;
		Point control2;
		Point endPoint;

		public CubicTo(float c1x, float c1y, float c2x, float c2y, float ex, float ey) {
			type = CUBIC_TO;
			control1 = new Point(c1x, c1y);
			control2 = new Point(c2x, c2y);
			endPoint = new Point(ex, ey);
		}

		@Override
		public float[] getData() {
			return new float[] {
					control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			control1.x = pts[0];
			control1.y = pts[1];
			control2.x = pts[2];
			control2.y = pts[3];
			endPoint.x = pts[4];
			endPoint.y = pts[5];
		}

		@Override
		public PathObject copy() {
			return new CubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "C" + control1.x + "," + control1.y + "," + control2.x + "," + control2.y + "," + endPoint.x + "," + endPoint.y;
		}

		/**
		 * The list holds the record's own points, so changing them edits the curve.
		 */
		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(control1);
			out.add(control2);
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.cubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);
		}

		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			CubicBezier b = new CubicBezier(lastPosition.x, lastPosition.y, control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);

			// segment count follows the length of the control polygon
			Line l1 = new Line(lastPosition, control1);
			Line l2 = new Line(control1, control2);
			Line l3 = new Line(control2, endPoint);
			// The number of lines follows the control-polygon length: with sides of 12, 16 and 12
			// and quality 4, div is 10 and t steps by 0.1. A polygon shorter than quality gives no
			// lines, but the cursor still moves to the end point.
			int div = (int)((l1.getLength() + l2.getLength() + l3.getLength()) / quality);

			Point last = lastPosition;
			// Lines join points at t = i/div for i from 0 to div-1, starting from the current
			// position.
			for(int i = 0; i < div; i++) {
				float t = (float)i / div;
				Point p = b.getPointAtT(t);
				lines.add(new Line(last, p));
				last = p;
			}
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}

		/**
		 * Binary form: the type int, then both controls and the end through Point.save.
		 */
		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(CUBIC_TO).array());
			control1.save(out);
			control2.save(out);
			endPoint.save(out);
		}

		@Override
		public void save(FileWriter out) throws IOException {
			out.write("C: " + control1.x + " " + control1.y + " " + control2.x + " " + control2.y + " " + endPoint.x + " " + endPoint.y);
		}

		/**
		 * PostScript curveto with each y passed through EPSUtils.flip.
		 */
		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(control1.x + " " + EPSUtils.flip(control1.y) + " " + control2.x + " " + EPSUtils.flip(control2.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " " + "curveto");
			out.write(System.getProperty("line.separator"));
		}

	}

	/**
	 * Quadratic segment with one control and an end point.
	 */
	private class QuadTo extends PathObject {
		Point control;
		Point endPoint;
		public QuadTo(float cx, float cy, float ex, float ey) {
			type = QUAD_TO;
			control = new Point(cx, cy);
			endPoint = new Point(ex, ey);
		}

		@Override
		public float[] getData() {
			return new float[] {
					control.x, control.y, endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {control.x, control.y, endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			control.x = pts[0];
			control.y = pts[1];
			endPoint.x = pts[2];
			endPoint.y = pts[3];
		}

		@Override
		public PathObject copy() {
			return new QuadTo(control.x, control.y, endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "Q" + control.x + "," + control.y + "," + endPoint.x + "," + endPoint.y;
		}

		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(control);
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.quadTo(control.x, control.y, endPoint.x, endPoint.y);
		}

		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			QuadraticBezier b = new QuadraticBezier(lastPosition.x, lastPosition.y, control.x, control.y, endPoint.x, endPoint.y);

			// segment count follows the length of the control polygon
			Line l1 = new Line(lastPosition, control);
			Line l2 = new Line(control, endPoint);
			int div = (int)((l1.getLength() + l2.getLength()) / quality);

			Point last = lastPosition;
			for(int i = 0; i < div; i++) {
				float t = (float)i / div;
				Point p = b.getPointAtT(t);
				lines.add(new Line(last, p));
				last = p;
			}
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}

		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(QUAD_TO).array());
			control.save(out);
			endPoint.save(out);
		}

		@Override
		public void save(FileWriter out) throws IOException {
			out.write("Q: " + control.x + " " + control.y + " " + endPoint.x + " " + endPoint.y);
		}

		/**
		 * Written as a PostScript curveto whose first control is the quad's control and whose
		 * second control is its end point.
		 */
		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(control.x + " " + EPSUtils.flip(control.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " " + endPoint.x + " " + EPSUtils.flip(endPoint.y) + " curveto");
			out.write(System.getProperty("line.separator"));
		}
	}

	/**
	 * Straight segment to an end point.
	 */
	private class LineTo extends PathObject {
		Point endPoint;
		public LineTo(float ex, float ey) {
			type = LINE_TO;
			endPoint = new Point(ex, ey);
		}

		@Override
		public float[] getData() {
			return new float[] {
					endPoint.x, endPoint.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {endPoint.x, endPoint.y};
			mat.mapPoints(pts);
			endPoint.x = pts[0];
			endPoint.y = pts[1];
		}

		@Override
		public PathObject copy() {
			return new LineTo(endPoint.x, endPoint.y);
		}

		@Override
		public String toSVG() {
			return "L" + endPoint.x + "," + endPoint.y;
		}

		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(endPoint);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.lineTo(endPoint.x, endPoint.y);
		}

		/**
		 * Adds one line from the current position to the end point and moves the cursor there.
		 */
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			ArrayList<Line> lines = new ArrayList<Line>();
			lines.add(new Line(lastPosition, endPoint));
			lastPosition.x = endPoint.x;
			lastPosition.y = endPoint.y;
			return lines;
		}

		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(LINE_TO).array());
			endPoint.save(out);
		}

		@Override
		public void save(FileWriter out) throws IOException {
			out.write("L: " + endPoint.x + " " + endPoint.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(endPoint.x + " " + EPSUtils.flip(endPoint.y) + " lineto");
			out.write(System.getProperty("line.separator"));
		}
	}

	/**
	 * Starts a sub-path at point.
	 */
	private class MoveTo extends PathObject {
		Point point;
		public MoveTo(float x, float y) {
			type = MOVE_TO;
			point = new Point(x, y);
		}

		@Override
		public float[] getData() {
			return new float[] {
					point.x, point.y
			};
		}

		@Override
		public void transform(Matrix mat) {
			float[] pts = new float[] {point.x, point.y};
			mat.mapPoints(pts);
			point.x = pts[0];
			point.y = pts[1];
		}

		@Override
		public PathObject copy() {
			return new MoveTo(point.x, point.y);
		}

		@Override
		public String toSVG() {
			return "M" + point.x + "," + point.y;
		}

		@Override
		public List<Point> getPoints() {
			List<Point> out = new ArrayList<Point>();
			out.add(point);
			return out;
		}

		@Override
		public void addToPath(Path path) {
			path.moveTo(point.x, point.y);
		}

		/**
		 * Sets both the sub-path start and the current position to the point and adds no line.
		 */
		@Override
		public ArrayList<Line> getLineSegments(Point lineStart, Point lastPosition) {
			lineStart.x = point.x;
			lineStart.y = point.y;
			lastPosition.x = point.x;
			lastPosition.y = point.y;
			return null;
		}

		@Override
		public void save(FileOutputStream out) throws IOException {
			out.write(ByteBuffer.allocate(4).putInt(MOVE_TO).array());
			point.save(out);
		}

		@Override
		public void save(FileWriter out) throws IOException {
			out.write("M: " + point.x + " " + point.y);
		}

		@Override
		public void toEPS(FileWriter out) throws IOException {
			out.write(point.x + " " + EPSUtils.flip(point.y) + " moveto");
			out.write(System.getProperty("line.separator"));
		}
	}
}
