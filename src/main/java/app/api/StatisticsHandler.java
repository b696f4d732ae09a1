/*
 * Loads completion statistics for a Statistics item from the server. onItemHighlighted clears the
 * item, marks it loading and queues a RequestStatistics whose data is the item. onRequestSuccess
 * takes the matching response off appModel.responses, fills the item's fields and clears loading.
 * While loading is set, further highlights queue nothing, which prevents duplicate requests.
 * onItemChanged copies the session's unit system into the item's discipline.
 */
package app.api;

import android.content.Context;

import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.IntBox;
import app.model.IntHolder;
import app.model.ObservableList;
import app.model.Seconds;
import app.model.TrainingSession;

import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestStatistics;
import de.belrilia.android.valueObjects.Statistics;

public final class StatisticsHandler extends BaseHandler {
    public StatisticsHandler(MainController cx, AppState appModel, DatabaseHelper dbHelper, Context context) {
        super(cx, appModel, dbHelper, context);
    }    @Override

    public void onRequestSuccess(ObservableList list, RequestBase request) {
        // Only responses are handled; callbacks for outgoing requests return at once.
        if(list != appModel.responses) return;

        if(request instanceof RequestStatistics) {
            // The handled response is removed from the responses list.
            list.remove(request);


            RequestStatistics statisticsRequest = (RequestStatistics)request;
            Statistics statistics = (Statistics)statisticsRequest.data;

            if(statisticsRequest.response instanceof RequestStatistics.ResponseStatistics) {
                RequestStatistics.ResponseStatistics statisticsResponse = (RequestStatistics.ResponseStatistics) statisticsRequest.response;
                // The four counts default to 0 when the server omits them. The remaining values
                // pass a possibly null Integer straight to their wrappers or fields.
                statistics.coachesCompleted = statisticsResponse.getInteger("CountCoachesCompleted") != null ? statisticsResponse.getInteger("CountCoachesCompleted") : 0;
                statistics.weeksCompleted = statisticsResponse.getInteger("CountWeeksCompleted") != null ? statisticsResponse.getInteger("CountWeeksCompleted") : 0;
                statistics.daysCompleted = statisticsResponse.getInteger("CountDaysCompleted") != null ? statisticsResponse.getInteger("CountDaysCompleted") : 0;
                statistics.trainingsCompleted = statisticsResponse.getInteger("CountTrainingsCompleted") != null ? statisticsResponse.getInteger("CountTrainingsCompleted") : 0;
                statistics.duration = Seconds.ofSeconds(statisticsResponse.getInteger("Duration"));
                statistics.energy = statisticsResponse.getInteger("Energy");
                statistics.repetitions = IntBox.of(statisticsResponse.getInteger("Repetitions"));
                IntHolder.of(statisticsResponse.getInteger("Distance"));
                statistics.hold = Seconds.ofSeconds(statisticsResponse.getInteger("Hold"));
                statistics.weightingUpper = statisticsResponse.getInteger("WeightingUpper");
                statistics.weightingCore = statisticsResponse.getInteger("WeightingCore");
                statistics.weightingLegs = statisticsResponse.getInteger("WeightingLegs");
            }

            // Loading is cleared even when the response is not a ResponseStatistics, so a failed
            // load does not block later highlights.
            statistics.setLoading(false);
        }
    }

    @Override
    public void onItemHighlighted(TrainingSession itm, boolean wait) {
        if(itm instanceof Statistics) {
            Statistics statistics = (Statistics)itm;
            // A request is already outstanding, so nothing is reset or queued.
            if(statistics.loading) return;

            // Values are reset before the request so stale numbers are not shown while loading.
            statistics.coachesCompleted = 0; statistics.weeksCompleted = 0; statistics.daysCompleted = 0; statistics.trainingsCompleted = 0;
            statistics.duration = null;
            statistics.energy = null;
            statistics.repetitions = null;
            statistics.hold = null;
            statistics.weightingUpper = null;
            statistics.weightingCore = null;
            statistics.weightingLegs = null;
            statistics.setLoading(true);

            RequestStatistics statisticsRequest = new RequestStatistics();
            statisticsRequest.setValue(statistics.level.code, "TypeId");
            statisticsRequest.setValue(statistics.totalExercises, "CoachId");
            statisticsRequest.setValue(statistics.totalDuration, "WeekId");
            // TrainingId is always sent as null; the other keys take the item's fields as they
            // are.
            statisticsRequest.setValue(null, "TrainingId");
            statisticsRequest.setValue(statistics.totalDistance, "Day");
            statisticsRequest.setValue(statistics.complete, "IsTest");
            // The item travels as data so onRequestSuccess knows which Statistics to fill.
            statisticsRequest.data = statistics;
            appModel.requests.add(statisticsRequest);
        }
    }

    @Override
    public void onItemChanged(TrainingSession itm, boolean wait) {
        if(itm instanceof  Statistics) {
            ((Statistics) itm).discipline = appModel.sessionState.unitSystem;
        }
    }

    @Override
    public void onRequestSuccess(ObservableList list, Object data) {
        // The untyped overload casts to RequestBase and delegates.
        onRequestSuccess(list, (RequestBase)data);
    }
}
