/*
 * Records audio clips into the directory passed as an argument, shows a running timer with an
 * animated prompt, and lists the recordings of a group so one can be picked. The record button
 * drives onRecord through the mStartRecording flag. Starting creates the directory, has
 * RABRecordProxy record to a random .amr file, keeps the screen on and schedules a handler message
 * that stops the recording after 60 seconds. Stopping cancels that message, stops the proxy and
 * stores any non-empty file in DBHelper with its elapsed time. The list button, the back button,
 * the handler and onDestroyView each stop an active recording first, and picking a listed file
 * passes its path to RABRecord and closes the activity.
 */
package cn.com.britevel.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.UUID;

public class RecordFragment extends Fragment {
    private static final String ARG_SAVE_DIR = "save_dir";
    private static final String ARG_GROUP = "group";
    private String saveDir;
    private String group;
    private DBHelper mDatabase;
    private Button mRecordButton = null;
    private TextView mRecordButtonBg = null;
    private TextView mRecordingPrompt;
    private int mRecordPromptCount = 0;

    /**
     * True while no recording runs, so the next record-button click starts one; the list button,
     * the handler and onDestroyView set it back to true after stopping.
     */
    private boolean mStartRecording = true;
    private boolean mPauseRecording = true;
    
    private Chronometer mChronometer = null;

    /**
     * Wall-clock start time, subtracted on stop to get the duration stored with the file.
     */
    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;
    private IFragmentControl control;


    private FileViewerAdapter mFileViewerAdapter;
    
    /**
     * onCreate reads both arguments back from this bundle, so the fragment must be created through
     * this factory.
     */
    public static RecordFragment newInstance(String saveDir, String group) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SAVE_DIR, saveDir);
        args.putString(ARG_GROUP, group);
        
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveDir = getArguments().getString(ARG_SAVE_DIR);
        group = getArguments().getString(ARG_GROUP);
        mDatabase = new DBHelper(getActivity().getApplicationContext(), this.group);
        // control stays null unless the host activity implements IFragmentControl; the list button
        // then only stops the recording.
        if (getActivity() instanceof IFragmentControl) {
            control = (IFragmentControl) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        mChronometer = view.findViewById(R.id.chronometer);
        mRecordingPrompt = view.findViewById(R.id.recording_status_text);
        mRecordButton = view.findViewById(R.id.record_start);
        mRecordButtonBg =  view.findViewById(R.id.record_start_bg);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The current flag is passed before it is flipped: the first click passes true and
            	// starts, and the flag becomes false, so the next click passes false and stops.
            	onRecord(mStartRecording);
            	mStartRecording = !mStartRecording;
            }
        });
        
        view.findViewById(R.id.record_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first saves the clip to the database before the file view is shown.
                if (!mStartRecording){
                    onRecord(false);
                    mStartRecording = true;
                }
                if (control != null) {
                    control.showFileView(null);
                }
            }
        });

        view.findViewById(R.id.record_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mStartRecording){
                    onRecord(false);
                }
                getActivity().finish();
            }
        });


        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout combined with stack-from-end draws the list in reverse adapter order.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
       
        mFileViewerAdapter = new FileViewerAdapter(getActivity(), mLayoutManager, group);
        mFileViewerAdapter.addOnSelectListener(new FileViewerAdapter.IOnSelectListener() {
            @Override
            public void onSelect(String path) {
                // The chosen path goes to RABRecord and the activity closes, ending this screen.
                RABRecord.getInstance().addSelectPath(path);
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(mFileViewerAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // A recording still running when the screen goes is stopped and saved, and its timeout
        // cancelled.
        if (!mStartRecording) {
            onRecord(false);
            mStartRecording = true;
        }
        super.onDestroyView();
    }

    /**
     * Handles only the timeout message; if a recording is still active it is stopped exactly as a
     * second button click would.
     */
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (!mStartRecording) {
    			onRecord(false);
    			mStartRecording = true;
    		}
    	};
    };

    //Recording controls
    private void onRecord(boolean start) {
    	if (start) {
    		mRecordButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_media_stop));
    		mRecordButtonBg.setBackground(getActivity().getResources().getDrawable(R.drawable.record_button_red_background));
        	mChronometer.setBase(SystemClock.elapsedRealtime());
        	mChronometer.start();
            mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                	// The counter cycles 0, 1, 2 for one, two or three dots; at 2 it is set to -1
                	// so the increment below brings it back to 0. Start already shows one dot and
                	// leaves it at 1, so the first tick shows two.
                	if(mRecordPromptCount % 3 == 0) {
                		mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
            		} else if (mRecordPromptCount % 3 == 1) {
            			mRecordingPrompt.setText(getString(R.string.record_in_progress) + "..");
            		} else if(mRecordPromptCount % 3 == 2) {
            			mRecordingPrompt.setText(getString(R.string.record_in_progress) + "...");
            			mRecordPromptCount = -1;
            		}
                    mRecordPromptCount ++;
                }
            });

            File f = new File(saveDir);
            // mkdir creates only the last path level, so the parent of saveDir has to exist.
            if (!f.exists()) {
                f.mkdir();
            }
            mStartingTimeMillis = System.currentTimeMillis();
            // The name is a UUID with its hyphens removed, 32 hex characters, plus ".amr".
            RABRecordProxy.getInstance().start(saveDir + File.separator + UUID.randomUUID().toString().replace("-", "") + ".amr");
    		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
    		mRecordPromptCount ++;
            // 录音最大不能超过1分钟
            handler.sendEmptyMessageDelayed(0, 60000);
		} else {
            // Cancels the pending timeout so it cannot stop a recording started later.
            handler.removeMessages(0);

            mRecordButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_mic_white_36dp));
			mRecordButtonBg.setBackground(getActivity().getResources().getDrawable(R.drawable.record_button_background));
			
			mChronometer.stop();
			// Resetting the base makes the idle timer read zero.
			mChronometer.setBase(SystemClock.elapsedRealtime());
			timeWhenPaused = 0;
			mRecordingPrompt.setText(getString(R.string.record_prompt));
            // stop returns the path of the file just recorded.
            String path = RABRecordProxy.getInstance().stop();
            mElapsedMillis = System.currentTimeMillis() - mStartingTimeMillis;
		    File file = new File(path);
		    // Only an existing non-empty file is saved; a start at 10,000 ms and a stop at 25,500
		    // ms store a duration of 15,500.
		    if (file.exists() && file.length() > 0) {
                mDatabase.addRecording(file.getName(), file.getAbsolutePath(), mElapsedMillis);
            }
    		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    }
    
    
    long timeWhenPaused = 0;
}
