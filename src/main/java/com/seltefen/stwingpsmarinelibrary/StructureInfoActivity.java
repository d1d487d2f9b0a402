/*
 * Shows the details of one waterway structure chosen by UUID from the shared WaterwayNetwork.
 * onCreate reads the structure id, two display units and a water level from the launching Intent,
 * looks the element up and fills a fixed layout. For a barrier, bridge, fixed structure or lock,
 * one of four add* helpers builds a vertical block per opening or chamber, each row made by
 * createDetailRow; bridges and locks also get their schedules from addOperationTimes. Measures go
 * through formatMeasure and heights through formatReferenceLevel, both converting stored metres
 * into the units held in the three fields, so those fields must be set before any helper runs.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltefen.doc.values.IntValue;
import com.seltefen.util.CalendarUtils;
import com.seltefen.util.CalendarUtils.DayOfWeek;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.UnitConverter.Unit;
import com.seltefen.waterway.Barrier;
import com.seltefen.waterway.Bridge;
import com.seltefen.waterway.Bridge.BridgeType;
import com.seltefen.waterway.DayRule;
import com.seltefen.waterway.FixedStructure;
import com.seltefen.waterway.FixedStructure.Opening;
import com.seltefen.waterway.Lock;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waterway.Obstruction.ObstructionType;
import com.seltefen.waterway.ParkingSpot;
import com.seltefen.waterway.RegulationPeriod;
import com.seltefen.waterway.TimeSlot;
import com.seltefen.waterway.WaterLevel;
import com.seltefen.waterway.WaterwayNetwork;

import java.util.UUID;

/**
 * Read-only detail screen: every view is filled or built once in onCreate, and nothing is updated
 * later.
 */
public class StructureInfoActivity extends Activity {

	/**
	 * Unit for widths, lengths and heights above water, read from the UnitDistSmall extra; metres
	 * when the extra is absent.
	 */
	private Unit distanceUnit;
	/**
	 * Unit for threshold depths only, read from the UnitDepth extra; metres when absent.
	 */
	private Unit depthUnit;
	/**
	 * Water level relative to NAP in metres, read from the WaterLevelNAP extra; only the
	 * NAPDEFAULT case of formatReferenceLevel uses it.
	 */
	private float waterLevelNap;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Resources res = getResources();
		// Get the extra's
		Intent intent = getIntent();
		// The caller must always supply a StructureUUID extra holding a valid UUID string;
		// UUID.fromString throws IllegalArgumentException on a malformed one.
		UUID structUUID = UUID.fromString( intent.getStringExtra( "StructureUUID" ) );
		// Units travel as integer codes and fromCode maps them back; a missing extra falls back to
		// the code of metres.
		this.distanceUnit = Unit.fromCode( intent.getIntExtra( "UnitDistSmall", Unit.M.getCode() ) );
		this.depthUnit = Unit.fromCode( intent.getIntExtra( "UnitDepth", Unit.M.getCode() ) );
		this.waterLevelNap = intent.getFloatExtra( "WaterLevelNAP", 1.0f );

		// findElementIndex reports the element's position through this holder, and getElement then
		// reads it.
		IntValue elementIndex = new IntValue();
		WaterwayNetwork.getInstance().findElementIndex( structUUID, elementIndex );
		// navMark is used below without a null check, so the lookup must succeed for the given
		// UUID.
		NavigationMark navMark = WaterwayNetwork.getInstance().getElement( elementIndex.getValue() );

		// The type switch sets these four values and later code reads them; a case that never sets
		// one leaves the empty or false default, which hides the matching row.
		String structType = "";
		String manType = "";
		boolean normallyOpened = false;
		String lockFall = "";

		// Set the content view
		setContentView( R.layout.activity_structureinfo );

		// All four passage helpers append into this one container, one child block per opening or
		// chamber.
		LinearLayout layoutStructPassages = (LinearLayout) findViewById( R.id.llStructurePassages );
		// Any other element type sets nothing here, so the type label stays empty and no passages
		// are added.
		switch ( navMark.getType() ) {
			case BARRIER:
				Barrier barrier = (Barrier) navMark;
				// There is no default, so an unlisted barrier kind keeps an empty type label while
				// its passages are still added.
				switch ( barrier.getBarrierType() ) {
					case FLOODGATE:
						structType = res.getString( R.string.structtype_floodgate );
						break;
					case STORMSURGEBARRIER:
						structType = res.getString( R.string.structtype_stormsurgebarrier );
						break;
					case WEIR:
						structType = res.getString( R.string.structtype_weir );
						break;
				}
				addBarrierPassages( barrier, layoutStructPassages );
				break;
			case BRIDGE:
				structType = res.getString( R.string.structtype_bridge );
				Bridge bridge = (Bridge) navMark;
				// Only the bridge and lock cases set normallyOpened; it later reveals
				// ContainerStructureNormallyOpened and the specific-info container.
				normallyOpened = bridge.isMovable();
				addBridgePassages( bridge, layoutStructPassages );
				break;
			case FIXEDSTRUCTURE:
				FixedStructure fixedStr = (FixedStructure) navMark;
				// Unlisted kinds fall to the unknown label, so a fixed structure always gets a
				// type text.
				switch ( fixedStr.getKind() ) {
					case AQUEDUCT:
						structType = res.getString( R.string.structtype_aqueduct );
						break;
					case TUNNEL:
						structType = res.getString( R.string.structtype_tunnel );
						break;
					case SIPHON:
						structType = res.getString( R.string.structtype_siphon );
						break;
					case CABLE:
						structType = res.getString( R.string.structtype_cable );
						break;
					case PIPELINE:
						structType = res.getString( R.string.structtype_pipeline );
						break;
					case CONVEYERBELT:
						structType = res.getString( R.string.structtype_conveyerbelt );
						break;
					case FORMERSTRUCTURE:
						structType = res.getString( R.string.structtype_formerstructure );
						break;
					case POWERLINE:
						structType = res.getString( R.string.structtype_powerline );
						break;
					default:
						structType = res.getString( R.string.structtype_unknown );
						break;
				}
				addFixedStructurePassages( fixedStr, layoutStructPassages );
				break;
			case LOCK:
				structType = res.getString( R.string.structtype_lock );
				Lock lock = (Lock) navMark;
				// Zero or negative leaves lockFall empty and the row hidden; the stored value is
				// in metres, so 2.5 shown in metres becomes "2.50" plus the unit symbol.
				if ( lock.getMaxDraft() > 0.0f ) {
					lockFall = String.format( "%.2f", UnitConverter.convert( lock.getMaxDraft(), Unit.M, distanceUnit ) ) + " " + UnitConverter.unitSymbol( distanceUnit );
				}
				normallyOpened = lock.isVhfEquipped();
				addLockChambers( lock, layoutStructPassages );
				// For locks the passages heading is retitled to chambers, because addLockChambers
				// filled the same container.
				TextView tvLabel = (TextView) findViewById( R.id.TitleStructurePassages );
				tvLabel.setText( R.string.structureinfo_structchambers );
				break;
		}

		// Only bridges and locks carry schedules; the cast relies on both element classes being
		// ParkingSpot instances. For any other type, or with no schedule, the operation-times
		// heading is hidden.
		if ( navMark.getType() == ObstructionType.BRIDGE || navMark.getType() == ObstructionType.LOCK ) {
			ParkingSpot parkingSpot = (ParkingSpot) navMark;
			if ( parkingSpot.getScheduleCount() > 0 ) {
				// The schedule blocks go into their own container, separate from the passages
				// container.
				LinearLayout layoutOperationTimes = (LinearLayout) findViewById( R.id.llStructureOperation );
				addOperationTimes( parkingSpot, layoutOperationTimes );
			}
			else {
				findViewById( R.id.llTitleOperationTimes ).setVisibility( View.GONE );
			}
		}
		else {
			findViewById( R.id.llTitleOperationTimes ).setVisibility( View.GONE );
		}

		// No default: an authority not listed leaves the management label empty while its row
		// stays on screen.
		switch ( navMark.getFeatureAuthority() ) {
			case UNKNOWN:
				manType = res.getString( R.string.mantype_unknown );
				break;
			case NL_MINISTRYOFDEFENCE:
				manType = res.getString( R.string.mantype_nl_ministryofdefence );
				break;
			case NL_DGSM:
				manType = res.getString( R.string.mantype_nl_dgsm );
				break;
			case NL_RVOB:
				manType = res.getString( R.string.mantype_nl_rvob );
				break;
			case ENERGYTRANSPORT:
				manType = res.getString( R.string.mantype_energytransport );
				break;
			case NL_MUNICIPALITY:
				manType = res.getString( R.string.mantype_nl_municipality );
				break;
			case FOREIGNMUNICIPALITY:
				manType = res.getString( R.string.mantype_foreignmunicipality );
				break;
			case MUNICIPALPORTADMINISTRATION:
				manType = res.getString( R.string.mantype_municipalportadministration );
				break;
			case PORTADMINISTRATION:
				manType = res.getString( R.string.mantype_portadministration );
				break;
			case HOOGHEEMRAADSCHAP:
				manType = res.getString( R.string.mantype_hoogheemraadschap );
				break;
			case HEEMRAADSCHAP:
				manType = res.getString( R.string.mantype_heemraadschap );
				break;
			case PORTAUTHORITY:
				manType = res.getString( R.string.mantype_portauthority );
				break;
			case NL_MINISTRYOFAGRICULTURE:
				manType = res.getString( R.string.mantype_nl_ministryofagriculture );
				break;
			case NL_NS:
				manType = res.getString( R.string.mantype_nl_ns );
				break;
			case PRIVATE:
				manType = res.getString( R.string.mantype_private );
				break;
			case PROVINCE:
				manType = res.getString( R.string.mantype_province );
				break;
			case BE_HETRIJK:
				manType = res.getString( R.string.mantype_be_hetrijk );
				break;
			case RECREATION:
				manType = res.getString( R.string.mantype_recreation );
				break;
			case NL_RIJKSWATERSTAAT:
				manType = res.getString( R.string.mantype_nl_rijkswaterstaat );
				break;
			case DE_WASSERUNDSCHIFFFAHRTSAMT:
				manType = res.getString( R.string.mantype_de_wasserundschifffahrtsamt );
				break;
			case WATERSCHAP:
				manType = res.getString( R.string.mantype_waterschap );
				break;
		}
		// This code never hides the name, type and management rows, even when their text is empty.
		TextView tvName = (TextView) findViewById( R.id.BridgeName );
		tvName.setText( navMark.getDescription() );

		TextView tvType = (TextView) findViewById( R.id.BridgeType );
		tvType.setText( structType );

		TextView tvManType = (TextView) findViewById( R.id.BridgeManType );
		tvManType.setText( manType );

		// The specific-info container is shown only when at least one of its two rows, normally
		// opened or lock fall, was made visible.
		boolean showSpecific = false;

		if ( normallyOpened ) {
			findViewById( R.id.ContainerStructureNormallyOpened ).setVisibility( View.VISIBLE );
			showSpecific = true;
		}

		if ( lockFall.length() > 0 ) {
			findViewById( R.id.ContainerLockFall ).setVisibility( View.VISIBLE );
			TextView tvLockFall = (TextView) findViewById( R.id.LockFall );
			tvLockFall.setText( lockFall );
			showSpecific = true;
		}

		if ( showSpecific ) {
			findViewById( R.id.ContainerStructureSpecific ).setVisibility( View.VISIBLE );
		}

		// Each block below follows one pattern: a non-empty value fills its TextView, an empty one
		// hides the whole container. length() is called directly, so every getter used here must
		// return a non-null string.
		if ( navMark.getShortName().length() > 0 ) {
			TextView tvStreet = (TextView) findViewById( R.id.BridgeAdress );
			tvStreet.setText( navMark.getShortName() );
		}
		else {
			findViewById( R.id.ContainerBridgeAdress ).setVisibility( View.GONE );
		}

		if ( navMark.getDefaultText().length() > 0 ) {
			TextView tvComplexName = (TextView) findViewById( R.id.BridgeComplexName );
			tvComplexName.setText( navMark.getDefaultText() );
		}
		else {
			findViewById( R.id.ContainerBridgeComplexName ).setVisibility( View.GONE );
		}

		if ( navMark.getSourceText().length() > 0 ) {
			TextView tvPhoneNr = (TextView) findViewById( R.id.BridgePhoneNr );
			tvPhoneNr.setText( navMark.getSourceText() );
		}
		else {
			findViewById( R.id.ContainerBridgePhoneNr ).setVisibility( View.GONE );
		}

		if ( navMark.getColour().length() > 0 ) {
			TextView tvPlace = (TextView) findViewById( R.id.BridgePlace );
			tvPlace.setText( navMark.getColour() );
		}
		else {
			findViewById( R.id.ContainerBridgePlace ).setVisibility( View.GONE );
		}

		if ( navMark.getOwnerText().length() > 0 ) {
			TextView tvPostalCode = (TextView) findViewById( R.id.BridgePostalCode );
			tvPostalCode.setText( navMark.getOwnerText() );
		}
		else {
			findViewById( R.id.ContainerBridgePostalCode ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureCode().length() > 0 ) {
			TextView tvManDepartment = (TextView) findViewById( R.id.BridgeManDepartment );
			tvManDepartment.setText( navMark.getFeatureCode() );
		}
		else {
			findViewById( R.id.ContainerBridgeManDepartment ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureNote().length() > 0 ) {
			TextView tvManFaxNr = (TextView) findViewById( R.id.BridgeManFaxNr );
			tvManFaxNr.setText( navMark.getFeatureNote() );
		}
		else {
			findViewById( R.id.ContainerBridgeManFaxNr ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureRemarks().length() > 0 ) {
			TextView tvManMailAddress = (TextView) findViewById( R.id.BridgeManMailAddress );
			tvManMailAddress.setText( navMark.getFeatureRemarks() );
		}
		else {
			findViewById( R.id.ContainerBridgeManMailAddress ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureAlternateName().length() > 0 ) {
			TextView tvManMailPlace = (TextView) findViewById( R.id.BridgeManMailPlace );
			tvManMailPlace.setText( navMark.getFeatureAlternateName() );
		}
		else {
			findViewById( R.id.ContainerBridgeManMailPlace ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureCallSign().length() > 0 ) {
			TextView tvManMailPostalCode = (TextView) findViewById( R.id.BridgeManMailPostalCode );
			tvManMailPostalCode.setText( navMark.getFeatureCallSign() );
		}
		else {
			findViewById( R.id.ContainerBridgeManMailPostalCode ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureName().length() > 0 ) {
			TextView tvManName = (TextView) findViewById( R.id.BridgeManName );
			tvManName.setText( navMark.getFeatureName() );
		}
		else {
			findViewById( R.id.ContainerBridgeManName ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureShape().length() > 0 ) {
			TextView tvManPhoneNr = (TextView) findViewById( R.id.BridgeManPhoneNr );
			tvManPhoneNr.setText( navMark.getFeatureShape() );
		}
		else {
			findViewById( R.id.ContainerBridgeManPhoneNr ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureNumber().length() > 0 ) {
			TextView tvManVisitAddress = (TextView) findViewById( R.id.BridgeManVisitAddress );
			tvManVisitAddress.setText( navMark.getFeatureNumber() );
		}
		else {
			findViewById( R.id.ContainerBridgeManVisitAddress ).setVisibility( View.GONE );
		}

		if ( navMark.getFeatureColour().length() > 0 ) {
			TextView tvManVisitPlace = (TextView) findViewById( R.id.BridgeManVisitPlace );
			tvManVisitPlace.setText( navMark.getFeatureColour() );
		}
		else {
			findViewById( R.id.ContainerBridgeManVisitPlace ).setVisibility( View.GONE );
		}

		if ( navMark.getVhfRadioChannel().length() > 0 ) {
			TextView tvChannel = (TextView) findViewById( R.id.BridgeVHFRadioChannel );
			tvChannel.setText( navMark.getVhfRadioChannel() );
		}
		else {
			findViewById( R.id.ContainerBridgeVHFRadioChannel ).setVisibility( View.GONE );
		}
	}

	/**
	 * Pads one-character values with a leading zero: 5 gives "05", 12 stays "12". Results of two
	 * or more characters, such as "-5", are returned unchanged.
	 */
	private String formatTwoDigits( int value ) {

		String result = String.valueOf( value );
		if ( result.length() < 2 ) {
			result = "0" + result;
		}

		return result;
	}

	/**
	 * Adds one vertical block per barrier opening. Every block but the first gets a 10dp top
	 * margin, all get 15dp on both sides, and each holds only the rows whose formatted value is
	 * non-empty.
	 */
	private void addBarrierPassages( Barrier barrier, LinearLayout layoutStructPassages ) {

		Resources res = getResources();

		for ( int i = 0; i < barrier.getOpeningCount(); i++ ) {
			LinearLayout layContainer = new LinearLayout( this );
			layContainer.setOrientation( LinearLayout.VERTICAL );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 0;
			if ( i > 0 ) {
				margin = DisplayUtils.dpToPx( 10 );
			}
			layoutParams.setMargins( DisplayUtils.dpToPx( 15 ), margin, DisplayUtils.dpToPx( 15 ), 0 );
			layContainer.setLayoutParams( layoutParams );

			Barrier.BarrierOpening opening = barrier.getOpening( i );

			// Volgnummer
			if ( barrier.getOpeningCount() > 1 ) {
				// The number row appears only with more than one opening and shows the opening's
				// own stored index over the count, e.g. "2 / 3"; the loop counter is not shown.
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_number ), String.valueOf( opening.getIndex() ) + " / " + String.valueOf( barrier.getOpeningCount() ) ) );
			}

			// Doorvaartbreedte (m)
			String value = this.formatMeasure( opening.getWidth(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_width ), value ) );
			}

			// Doorvaarthoogte (NAP+)
			value = this.formatReferenceLevel( opening.getUpstream(), this.distanceUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_height ), value ) );
			}

			// Drempeldiepte (NAP+)
			value = this.formatReferenceLevel( opening.getDownstream(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepth ), value ) );
			}

			// Opmerking
			String remark = opening.getLabel();
			if ( remark.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_remark ), remark ) );
			}

			layoutStructPassages.addView( layContainer );
		}
	}

	/**
	 * Same block layout as addBarrierPassages, plus a type row that is always added and, for spans
	 * other than fixed ones, separate closed and opened clearance rows.
	 */
	private void addBridgePassages( Bridge bridge, LinearLayout layoutStructPassages ) {

		Resources res = getResources();

		for ( int i = 0; i < bridge.getOpeningCount(); i++ ) {
			LinearLayout layContainer = new LinearLayout( this );
			layContainer.setOrientation( LinearLayout.VERTICAL );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 0;
			if ( i > 0 ) {
				margin = DisplayUtils.dpToPx( 10 );
			}
			layoutParams.setMargins( DisplayUtils.dpToPx( 15 ), margin, DisplayUtils.dpToPx( 15 ), 0 );
			layContainer.setLayoutParams( layoutParams );

			Bridge.BridgeOpening opening = bridge.getOpening( i );

			// Volgnummer
			if ( bridge.getOpeningCount() > 1 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_number ), String.valueOf( opening.getIndex() ) + " / "
					+ String.valueOf( bridge.getOpeningCount() ) ) );
			}

			// Type
			String bridgeType = "";
			// Unlisted types fall to the unknown label, so every bridge opening shows a type row.
			switch ( opening.getType() ) {
				case BASCULEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_bascule );
					break;
				case DOUBLEBASCULEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_doublebascule );
					break;
				case SWINGBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_swing );
					break;
				case DOUBLESWINGBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_doubleswing );
					break;
				case DRAWBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_draw );
					break;
				case DOUBLEDRAWBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_doubledraw );
					break;
				case ROLLINGBASCULEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_rollingbascule );
					break;
				case DOUBLEROLLINGBASCULEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_doublerollingbascule );
					break;
				case LIFTBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_lift );
					break;
				case TRAPDOORBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_balance );
					break;
				case PONTOONBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_pontoon );
					break;
				case PONTOONSWINGBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_pontoonswing );
					break;
				case RETRACTABLEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_rolling );
					break;
				case FIXEDSPAN:
					bridgeType = res.getString( R.string.bridgetype_fixedspan );
					break;
				case STRAUSSBASCULEBRIDGE:
					bridgeType = res.getString( R.string.bridgetype_straussbasculebridge );
					break;
				default:
					bridgeType = res.getString( R.string.bridgetype_unknown );
					break;
			}
			layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_type ), bridgeType ) );

			// Doorvaartbreedte (m)
			String value = this.formatMeasure( opening.getWidth(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_width ), value ) );
			}

			// Doorvaarthoogte (NAP+)
			String labelHeight = res.getString( R.string.structureinfo_structpassage_heightclosed );
			if ( opening.getType() == BridgeType.FIXEDSPAN ) {
				labelHeight = res.getString( R.string.structureinfo_structpassage_height );
			}
			value = this.formatReferenceLevel( opening.getUpstream(), this.distanceUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( labelHeight, value ) );
			}
			if ( opening.getType() != BridgeType.FIXEDSPAN ) {
				// This second height row exists only for movable spans and uses the same unit and
				// water level as the closed row.
				value = this.formatReferenceLevel( opening.getDownstream(), this.distanceUnit, this.waterLevelNap );
				if ( value.length() > 0 ) {
					layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_heightopened ), value ) );
				}
			}

			// Drempeldiepte (NAP+)
			value = this.formatReferenceLevel( opening.getClearanceLevel(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepth ), value ) );
			}

			// Opmerking
			String remark = opening.getName();
			if ( remark.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_remark ), remark ) );
			}

			layoutStructPassages.addView( layContainer );
		}
	}

	/**
	 * Adds one block per fixed-structure opening with the same margins and row rules as the other
	 * passage helpers: number, width, height, threshold depth and remark, each only when
	 * non-empty.
	 */
	private void addFixedStructurePassages( FixedStructure fixedStructure, LinearLayout layoutStructPassages ) {
		Resources res = getResources();

		for ( int i = 0; i < fixedStructure.openingCount(); i++ ) {
			LinearLayout layContainer = new LinearLayout( this );
			layContainer.setOrientation( LinearLayout.VERTICAL );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 0;
			if ( i > 0 ) {
				margin = DisplayUtils.dpToPx( 10 );
			}
			layoutParams.setMargins( DisplayUtils.dpToPx( 15 ), margin, DisplayUtils.dpToPx( 15 ), 0 );
			layContainer.setLayoutParams( layoutParams );

			Opening opening = fixedStructure.getOpening( i );

			// Volgnummer
			if ( fixedStructure.openingCount() > 1 ) {
				// The number row shows the opening's stored chamber index over the count, and only
				// when there is more than one opening.
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_number ), String.valueOf( opening.getChamberIndex() ) + " / "
					+ String.valueOf( fixedStructure.openingCount() ) ) );
			}

			// Doorvaartbreedte (m)
			String value = this.formatMeasure( opening.getMaxDraft(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_width ), value ) );
			}

			// Doorvaarthoogte (NAP+)
			value = this.formatReferenceLevel( opening.getUpperPoint(), this.distanceUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_height ), value ) );
			}

			// Drempeldiepte (NAP+)
			value = this.formatReferenceLevel( opening.getLowerPoint(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepth ), value ) );
			}

			// Opmerking
			String remark = opening.getVhfLabel();
			if ( remark.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_remark ), remark ) );
			}

			layoutStructPassages.addView( layContainer );
		}
	}

	/**
	 * Adds one block per lock chamber, with rows in fixed order: number, name, remark, two partial
	 * lengths, chamber length, widths, three threshold depths, then the lock length rows.
	 */
	private void addLockChambers( Lock lock, LinearLayout layoutStructPassages ) {

		Resources res = getResources();

		for ( int i = 0; i < lock.getChamberCount(); i++ ) {
			LinearLayout layContainer = new LinearLayout( this );
			layContainer.setOrientation( LinearLayout.VERTICAL );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 0;
			if ( i > 0 ) {
				margin = DisplayUtils.dpToPx( 10 );
			}
			layoutParams.setMargins( DisplayUtils.dpToPx( 15 ), margin, DisplayUtils.dpToPx( 15 ), 0 );
			layContainer.setLayoutParams( layoutParams );

			Lock.LockChamber chamber = lock.getChamber( i );

			// Volgnummer
			if ( lock.getChamberCount() > 1 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_number ), String.valueOf( chamber.getChamberIndex() ) + " / "
					+ String.valueOf( lock.getChamberCount() ) ) );
			}

			// Naam
			String name = chamber.getLabel();
			if ( name.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_name ), name ) );
			}

			// Opmerking
			String remark = chamber.getNote();
			if ( remark.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_remark ), remark ) );
			}

			// Deellengte 1 (m)
			String value = this.formatMeasure( chamber.getWidth(), this.distanceUnit );
			// Both partial-length rows reuse one label string, told apart only by the appended "
			// 1:" and " 2:".
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_partialchamberlength ) + " 1:", value ) );
			}

			// Deellengte 2 (m)
			value = this.formatMeasure( chamber.getLength(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_partialchamberlength ) + " 2:", value ) );
			}

			// Kolklengte (m)
			value = this.formatMeasure( chamber.getSillDepth(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_chamberlength ), value ) );
			}

			// Sluisbreedte (m)
			value = this.formatMeasure( chamber.getMaxDepth(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_width ), value ) );
			}

			// Minimale deurbreedte (m)
			value = this.formatMeasure( chamber.getHeadroom(), this.distanceUnit );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_mingatewidth ), value ) );
			}

			// Doorvaarthoogte (NAP+)
			value = this.formatReferenceLevel( chamber.getExitPoint(), this.distanceUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_height ), value ) );
			}

			// Drempeldiepte (buiten) (NAP+)
			value = this.formatReferenceLevel( chamber.getUpperPoint(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepthoutside ), value ) );
			}

			// Drempeldiepte (binnen) (NAP+)
			value = this.formatReferenceLevel( chamber.getLowerPoint(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepthinside ), value ) );
			}

			// Drempeldiepte (tussen) (NAP+)
			value = this.formatReferenceLevel( chamber.getMidPoint(), this.depthUnit, this.waterLevelNap );
			if ( value.length() > 0 ) {
				layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_thresholddepthbetween ), value ) );
			}

			// Sluislengte hoog en laag, alleen als die apart bekend zijn
			if ( chamber.isDoubleGate() ) {
				// Sluislengte hoog (m)
				value = this.formatMeasure( chamber.getMinWidth(), this.distanceUnit );
				if ( value.length() > 0 ) {
					layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_locklengthhigh ), value ) );
				}

				// Sluislengte laag (m)
				value = this.formatMeasure( chamber.getMaxWidth(), this.distanceUnit );
				if ( value.length() > 0 ) {
					layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_locklengthlow ), value ) );
				}
			}
			else {
				// Sluislengte (m)
				value = this.formatMeasure( chamber.getMinWidth(), this.distanceUnit );
				if ( value.length() > 0 ) {
					layContainer.addView( createDetailRow( res.getString( R.string.structureinfo_structpassage_locklength ), value ) );
				}
			}

			layoutStructPassages.addView( layContainer );
		}
	}

	/**
	 * Adds one block per regulation period: a bold date range, the period name if any, then for
	 * each day rule a bold day heading followed by one line per time slot, and last a line naming
	 * the days no rule covers.
	 */
	private void addOperationTimes( ParkingSpot parkingSpot, LinearLayout layoutOperationTimes ) {

		Resources res = getResources();

		for ( int i = 0; i < parkingSpot.getScheduleCount(); i++ ) {
			LinearLayout layContainer = new LinearLayout( this );
			layContainer.setOrientation( LinearLayout.VERTICAL );
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			int margin = 0;
			if ( i > 0 ) {
				margin = DisplayUtils.dpToPx( 10 );
			}
			layoutParams.setMargins( DisplayUtils.dpToPx( 15 ), margin, DisplayUtils.dpToPx( 15 ), 0 );
			layContainer.setLayoutParams( layoutParams );

			RegulationPeriod regPeriod = parkingSpot.getSchedule( i );

			// The validity pair keeps the start in second and the end in first, each packing the
			// day in low and the month in high.
			byte startDay = regPeriod.getValidity().second.low;
			byte startMonth = regPeriod.getValidity().second.high;
			byte endDay = regPeriod.getValidity().first.low;
			byte endMonth = regPeriod.getValidity().first.high;

			TextView tvTimes = new TextView( this );
			tvTimes.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
			tvTimes.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			tvTimes.setTypeface( tvTimes.getTypeface(), Typeface.BOLD );
			// Months reach monthName as the stored value minus one, so a stored month 1 is passed
			// as 0; days are printed without padding.
			tvTimes.setText( String.valueOf( startDay ) + " " + CalendarUtils.monthName( startMonth - 1 )
				+ " " + res.getString( R.string.struct_until ) + " " + String.valueOf( endDay ) + " "
				+ CalendarUtils.monthName( endMonth - 1 ) );
			layContainer.addView( tvTimes );

			// The name line is plain text with no text appearance set, unlike the other lines in
			// the block.
			if ( regPeriod.getName().length() > 0 ) {
				TextView tvRestrName = new TextView( this );
				tvRestrName.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
				tvRestrName.setText( regPeriod.getName() );
				layContainer.addView( tvRestrName );
			}

			// The seven day bits start set and each day rule clears its own bits, so after the loop
			// the set bits are the days no rule covers. Bit 7 starts clear, so the signed byte
			// checkDays never turns negative.
			byte checkDays = (byte) 0x7F;
			// For example, rules with days 0x1F and 0x20 leave 0x7F & ~0x1F & ~0x20 = 0x40, so one
			// day is reported as having no rule.
			for ( int r = 0; r < regPeriod.getRuleCount(); r++ ) {
				DayRule dayRule = regPeriod.getRule( r );

				byte days = dayRule.getDays();
				checkDays = (byte) ( checkDays & ( ~days ) );

				// The day heading is written before the first slot only, so a rule with no slots
				// still clears its days in checkDays but shows nothing.
				boolean showDays = true;
				for ( int ts = 0; ts < dayRule.getSlotCount(); ts++ ) {
					TimeSlot timeSlot = dayRule.getSlot( ts );

					// The time range mirrors the validity pair: second is the start and first the
					// end, with hours in high and minutes in low.
					byte hourFrom = timeSlot.getTimeRange().second.high;
					byte minuteFrom = timeSlot.getTimeRange().second.low;
					byte hourTo = timeSlot.getTimeRange().first.high;
					byte minuteTo = timeSlot.getTimeRange().first.low;

					// Show days if the first timeslot is found
					if ( showDays ) {
						TextView tvDay = new TextView( this );
						tvDay.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
						tvDay.setTypeface( tvDay.getTypeface(), Typeface.BOLD );

						String dayText = CalendarUtils.formatDays( days, DayOfWeek.MONDAY, res.getString( R.string.struct_operation_daily ),
							res.getString( R.string.struct_operation_dailyexcept ) );

						tvDay.setText( dayText );
						layContainer.addView( tvDay );

						showDays = false;
					}

					// Each part is padded separately, so 9:05 to 17:30 prints "09:05 - 17:30".
					String timeSlotText = formatTwoDigits( hourFrom ) + ":" + formatTwoDigits( minuteFrom ) + " - " + formatTwoDigits( hourTo ) + ":"
						+ formatTwoDigits( minuteTo );

					// Flag 1 is recreational, flag 2 commercial shipping; nothing is added when both apply
					if ( ( timeSlot.getFlags() & 3 ) != 3 ) {
						if ( ( timeSlot.getFlags() & 1 ) == 1 ) {
							timeSlotText += " " + res.getString( R.string.struct_operationtime_recreation );
						}
						if ( ( timeSlot.getFlags() & 2 ) == 2 ) {
							timeSlotText += " " + res.getString( R.string.struct_operationtime_commercial );
						}
					}

					TextView tvTimeSlot = new TextView( this );
					tvTimeSlot.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
					tvTimeSlot.setText( timeSlotText );
					layContainer.addView( tvTimeSlot );
				}
			}

			// If there are undefined days in the regulation period, show
			// it
			if ( checkDays > 0 && checkDays < 128 ) {
				TextView tvDay = new TextView( this );
				tvDay.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
				String dayText = CalendarUtils.formatDays( checkDays, DayOfWeek.MONDAY, res.getString( R.string.struct_operation_daily ),
					res.getString( R.string.struct_operation_dailyexcept ) )
					+ res.getString( R.string.struct_nooperation );
				tvDay.setText( dayText );
				layContainer.addView( tvDay );
			}

			// The period block is added only after all its rules and the uncovered-days line are
			// in, so lines keep their order.
			layoutOperationTimes.addView( layContainer );
		}
	}

	/**
	 * Builds a horizontal label and value pair. The label has a fixed 150dp width so values line
	 * up across rows, while the value wraps its content.
	 */
	private LinearLayout createDetailRow( String itemName, String itemText ) {

		LinearLayout layContainer = new LinearLayout( this );
		layContainer.setOrientation( LinearLayout.HORIZONTAL );
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		layContainer.setLayoutParams( layoutParams );

		TextView tvDetailRow = new TextView( this );
		tvDetailRow.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
		tvDetailRow.setLayoutParams( new ViewGroup.LayoutParams( DisplayUtils.dpToPx( 150 ), ViewGroup.LayoutParams.WRAP_CONTENT ) );
		tvDetailRow.setText( itemName );
		layContainer.addView( tvDetailRow );

		TextView tvItemText = new TextView( this );
		tvItemText.setTextAppearance( this, android.R.style.TextAppearance_Holo_Medium );
		tvItemText.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		tvItemText.setText( itemText );
		layContainer.addView( tvItemText );

		return layContainer;
	}

	// 1.0E37 marks an unknown value
	private String formatMeasure( float value, Unit unit ) {

		// Zero is treated like the unknown marker, so an unset measure yields an empty string and
		// the caller drops the row. Values are stored in metres, and String.format uses the
		// default locale, so 12.5 prints as "12.50" or "12,50" before the unit symbol.
		if ( value != 1.0E37f && value != 0.0f ) {
			return String.format( "%.2f", UnitConverter.convert( value, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit );
		}
		else {
			return "";
		}
	}

	/**
	 * Formats a level stored in metres against its reference datum, returning an empty string for
	 * the unknown marker so callers skip the row. Unlike formatMeasure, a height of zero is still
	 * shown.
	 */
	private String formatReferenceLevel( WaterLevel waterLevel, Unit unit, float waterLevelNap ) {
		Resources res = getResources();

		String value = "";
		if ( waterLevel.height != 1.0E37f ) {
			String refDatum = "";
			// refDatum is only used by the non-NAP branch below; NAP levels print their own
			// "(NAP)" suffix instead.
			switch ( waterLevel.levelType ) {
				case BOEZEMLEVEL:
					refDatum = res.getString( R.string.refdatum_boezemLevel );
					break;
				case MEANWATERLEVEL:
					refDatum = res.getString( R.string.refdatum_meanwaterlevel );
					break;
				case CANALLEVEL:
					refDatum = res.getString( R.string.refdatum_canallevel );
					break;
				case LAKELEVEL:
					refDatum = res.getString( R.string.refdatum_lakelevel );
					break;
				case NAP:
					refDatum = res.getString( R.string.refdatum_nap );
					break;
				case POLDERLEVEL:
					refDatum = res.getString( R.string.refdatum_polderlevel );
					break;
				case WEIRLEVEL:
					refDatum = res.getString( R.string.refdatum_weirlevel );
					break;
				case HSWLEVEL:
					refDatum = res.getString( R.string.refdatum_hswlevel );
					break;
				default:
					refDatum = res.getString( R.string.refdatum_unknown );
					break;
			}
			if ( waterLevel.levelType == WaterLevel.LevelType.NAP ) {
				// No default: a napReference outside these three cases leaves value empty, so the
				// caller drops the row.
				switch ( waterLevel.napReference ) {
					case NAPDEFAULT:
						// Two lines: the NAP height, then the height minus the screen's water
						// level. Height 5.00 with waterLevelNap 1.20 gives 5.00 (NAP), then 3.80
						// with the at-NAP 1.20 note.
						value = String.format( "%.2f", UnitConverter.convert( waterLevel.height, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + " (NAP)\n";
						value += String.format( "%.2f", UnitConverter.convert( waterLevel.height - waterLevelNap, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit );
						value += " (" + res.getString( R.string.refdatum_napat ) + " NAP "
							+ String.format( "%.2f", UnitConverter.convert( waterLevelNap, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + ")";
						break;

					case NAPWATERLEVEL:
						// Same shape as NAPDEFAULT, but the level comes from the stored clearance
						// instead of the field: height 5.00 with clearance 0.50 gives 4.50 at NAP
						// 0.50.
						value = String.format( "%.2f", UnitConverter.convert( waterLevel.height, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + " (NAP)\n";
						value += String.format( "%.2f", UnitConverter.convert( waterLevel.height - waterLevel.clearance, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit );
						value += " (" + res.getString( R.string.refdatum_napat ) + " NAP "
							+ String.format( "%.2f", UnitConverter.convert( waterLevel.clearance, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + ")";
						break;

					case CLEARANCE:
						// Here the clearance is printed as is, and height minus clearance becomes
						// the NAP level: height 5.00 with clearance 3.20 gives 3.20 at NAP 1.80.
						value = String.format( "%.2f", UnitConverter.convert( waterLevel.height, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + " (NAP)\n";
						value += String.format( "%.2f", UnitConverter.convert( waterLevel.clearance, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit );
						value += " (" + res.getString( R.string.refdatum_napat ) + " NAP "
							+ String.format( "%.2f", UnitConverter.convert( waterLevel.height - waterLevel.clearance, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + ")";
						break;
				}
			}
			else {
				// Any other datum gives a single line: 2.00 in metres prints "2.00", the unit
				// symbol and the datum name in brackets.
				value = String.format( "%.2f", UnitConverter.convert( waterLevel.height, Unit.M, unit ) ) + " " + UnitConverter.unitSymbol( unit ) + " (" + refDatum + ")";

			}
		}
		return value;
	}
}
