/*
 * Draws user trajectories as green polylines on an ArcGIS MapView. showMarkers builds a new
 * GraphicsOverlay on an io thread, turning each trajectory entry into one polyline through its
 * detail points. It then records the overlay and attaches it to the map on the main thread. The
 * finished flag lets a new build start only when no build or clear is in progress. clearMarkers
 * cancels a pending build and removes every overlay this object attached, so repeated showMarkers
 * calls stack overlays until it runs.
 */
package com.britevel.elretia.arcgis_lib.marker;

import android.content.Context;
import android.graphics.Color;

import com.britevel.elretia.arcgis_lib.model.LocusModel;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PolylineBuilder;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserTrajectoryMarker {
    private MapView mapView = null;
    private List<LocusModel.DataDTO> userTrajectory = null;
    /**
     * Every overlay added to the map, kept so clearMarkers can remove exactly these.
     */
    private List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private Context context = null;
    /**
     * True when idle; the build sets it false on the io thread and resets it on success, on error
     * or after a caught exception, and clearMarkers holds it false while it runs.
     */
    private Boolean finished = true;
    private Disposable disposable;

    public UserTrajectoryMarker(MapView mapView, Context context, List<LocusModel.DataDTO> userTrajectory) {
        this.mapView = mapView;
        this.context = context;
        this.userTrajectory = userTrajectory;
    }

    public void showMarkers() {
        // A call made while a build or clear is running is ignored.
        if (finished) {
            final GraphicsOverlay lineGraphicsOverlay = new GraphicsOverlay();
            // Any earlier subscription is disposed so its result is never delivered.
            if (disposable != null && !disposable.isDisposed()) {
                finished = true;
                disposable.dispose();
            }
            disposable = Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    try {
                        finished = false;
                        if (null != userTrajectory && userTrajectory.size() > 0) {
                            for (LocusModel.DataDTO dataDTO : userTrajectory) {
                                if (null != dataDTO) {
                                    // Entries with a null or "0" distance are skipped and draw
                                    // nothing.
                                    if(dataDTO.getDistance() == null || "0".equals(dataDTO.getDistance())){
                                        continue;
                                    }
                                    List<LocusModel.DataDTO.LocusDetailListDTO> locusDetailListDTOS = dataDTO.getLocusDetailList();
                                    PolylineBuilder polylineBuilder = new PolylineBuilder(SpatialReferences.getWgs84());
                                    for (LocusModel.DataDTO.LocusDetailListDTO locusDetailListDTO : locusDetailListDTOS) {
                                        // The location is a comma-separated pair: the first value
                                        // becomes x and the second y, in spatial reference 4326.
                                        String[] latlng = locusDetailListDTO.getLocation().split(",");
                                        Point origin = new Point(Double.valueOf(latlng[0]), Double.valueOf(latlng[1]), SpatialReference.create(4326));
                                        polylineBuilder.addPoint(origin);
                                    }
                                    Graphic polylineGraphic = new Graphic(polylineBuilder.toGeometry());
                                    SimpleLineSymbol lineSymbol = new SimpleLineSymbol();
                                    lineSymbol.setColor(Color.parseColor("#2e8b57"));
                                    lineSymbol.setWidth(4);
                                    lineSymbol.setStyle(SimpleLineSymbol.Style.SOLID);
                                    polylineGraphic.setSymbol(lineSymbol);
                                    lineGraphicsOverlay.getGraphics().add(polylineGraphic);
                                }
                            }
                        }
                        // The result is emitted only after all lines are built; when an exception
                        // is caught nothing is emitted, so no overlay is attached and only the
                        // flag is reset.
                        emitter.onNext("success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        finished = true;
                    }
                }
            }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    graphicsOverlays.add(lineGraphicsOverlay);
                    // Only the new overlay is attached; earlier ones are already on the map.
                    mapView.getGraphicsOverlays().add(lineGraphicsOverlay);
                    finished = true;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    finished = true;
                }
            });
        }
    }

    public void clearMarkers() {
        // Holding the flag false blocks showMarkers until clearing finishes.
        finished = false;
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        // With nothing added, only the pending build is cancelled.
        if (graphicsOverlays == null || graphicsOverlays.size() == 0) {
            finished = true;
            return;
        }
        mapView.getGraphicsOverlays().removeAll(graphicsOverlays);
        mapView.invalidate();
        graphicsOverlays.clear();
        finished = true;
    }
}
