/*
 * Builds one MessageStat for the given stat type, sends it through StatsSender as a single-item
 * list, and returns StatsSender's result. With a DataMessage, the stat carries the message's type,
 * global id, task id and both extras. Without one, only the package name and stat type are set.
 */
package app.stats;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import app.push.StatsSender;

import java.util.ArrayList;
import java.util.List;

public class MessageStatReporter {

    public static boolean reportMessageStat(Context context, String statType, DataMessage dataMessage) {
        List<MessageStat> stats = new ArrayList<>();
        String packageName = context.getPackageName();
        MessageStat stat;
        if (dataMessage == null) {
            stat = new MessageStat(packageName, statType);
        } else {
            stat = new MessageStat(
                    dataMessage.getMessageType(),
                    packageName,
                    dataMessage.getGlobalId(),
                    dataMessage.getTaskID(),
                    statType,
                    null,
                    dataMessage.getStatisticsExtra(),
                    dataMessage.getDataExtra()
            );
        }
        stats.add(stat);
        boolean result = StatsSender.sendStats(context, stats);
        return result;
    }
}
