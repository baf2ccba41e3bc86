/*
 * Shows the drawing screen, built from the picture path and optional picture list in its
 * arguments. It wires brush, colour, background, width, undo, redo, clear, save, home and arrow
 * controls to the PaintView. Every change of brush, colour or width goes through applyBrush, which
 * hands the generator's current paints to the view. The undo and redo buttons are enabled from the
 * view's priority values, and the host is told through OnReplaceFragment when the user goes back
 * or the view is ready to load.
 */
package com.engine.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.engine.app_paint.paint.BrushesGenerator;
import com.engine.app_paint.paint.PaintView;
import com.engine.core.Utils;
import com.zenvonia.kids.drawing.game.girls.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Like the other screens, a Fragment: draws on a picture (an asset path, a file path or none for a
 * blank page) with the engine's brushes, and steps through the pictures of a list.
 */
public class PaintActivity extends Fragment implements PaintView.OnPaintViewListener, PaintView.LifecycleListener {

    private OnReplaceFragment onReplaceFragment;
    private PaintView paintView;
    private BrushesGenerator brushesGenerator;
    private View btnUndo;
    private View btnRedo;
    private String imagePath;
    private List<String> imageList;
    /**
     * Index into bg_colors of the last colour applied. It starts at 0, so the first tap applies
     * entry 1 and entry 0 comes back only after wrapping.
     */
    private int bgColorIndex = 0;

    public static PaintActivity newInstance(String imagePath, List<String> list) {
        PaintActivity paintActivity = new PaintActivity();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        if (list != null)
            bundle.putStringArrayList("list", new ArrayList<>(list));
        paintActivity.setArguments(bundle);
        return paintActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails straight away.
        if (context instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnReplaceFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_paint, container, false);
        imagePath = getArguments().getString("imagePath");
        imageList = getArguments().getStringArrayList("list");

        paintView = view.findViewById(R.id.paintView);
        paintView.setOnPaintViewListener(this);
        paintView.setLifecycleListener(this);
        if (imagePath != null)
            paintView.setImagePath(imagePath);

        brushesGenerator = new BrushesGenerator(getActivity());
        final int[] brushColors = getResources().getIntArray(R.array.brush_colors);
        // The default brush and the first palette colour are applied before any button exists.
        brushesGenerator.setBrush(BrushesGenerator.BRUSH_NORMAL);
        brushesGenerator.setBrushColor(brushColors[0]);
        applyBrush();

        LinearLayout brushButtons = view.findViewById(R.id.brushButtons);
        String[] brushNames = getResources().getStringArray(R.array.brush_names);
        for (int i = 0; i < brushNames.length; i++)
            addBrushButton(brushButtons, brushNames[i], i - 1);
        // Adds one button for each drawable named pattern1, pattern2 and so on, stopping at the
        // first missing one (getIdentifier returns 0). Pattern n selects BRUSH_CIRCLE + n.
        for (int pattern = 1; getResources().getIdentifier("pattern" + pattern, "drawable",
                getActivity().getPackageName()) != 0; pattern++)
            addBrushButton(brushButtons, "Pattern " + pattern, BrushesGenerator.BRUSH_CIRCLE + pattern);

        LinearLayout colorButtons = view.findViewById(R.id.colorButtons);
        for (final int color : brushColors) {
            Button button = addButton(colorButtons, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a fixed colour leaves random mode, and both the generator and the
                    // view receive the colour.
                    paintView.setRandomColorMode(false);
                    brushesGenerator.setBrushColor(color);
                    applyBrush();
                    paintView.setPaintColor(color);
                }
            });
            // Colour buttons have no text; the background is their only label.
            button.setBackgroundColor(color);
        }
        addButton(colorButtons, "Random", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.setRandomColorMode(true);
            }
        });

        final int[] bgColors = getResources().getIntArray(R.array.bg_colors);
        view.findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three background colours the index runs 0, 1, 2, 0.
                bgColorIndex = (bgColorIndex + 1) % bgColors.length;
                paintView.setBGColor(bgColors[bgColorIndex]);
            }
        });

        SeekBar widthBar = view.findViewById(R.id.widthBar);
        // The bar starts at the generator's width, truncated to an int.
        widthBar.setProgress((int) brushesGenerator.getStrokeWidth());
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is raised to a width of 1.
                int width = Math.max(progress, 1);
                brushesGenerator.setStrokeWidth(width);
                applyBrush();
                paintView.setStrokeWidth(width);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnUndo = view.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.undoMagicPath();
                // Undo and redo both change what can be undone or redone, so both buttons are
                // checked again.
                updateUndoRedo();
            }
        });
        btnRedo = view.findViewById(R.id.btnRedo);
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.redoMagicPath();
                updateUndoRedo();
            }
        });
        view.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDrawing();
            }
        });
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds in the file name gives each save its own file.
                // The toast shows only when saveToFile reports true.
                File folder = new File(Utils.getFolderPath(getActivity(), getString(R.string.saved_dir)));
                if (paintView.saveToFile(new File(folder, "art_" + System.currentTimeMillis() + ".png")))
                    Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host picks the target, gallery or home, from where paint was opened.
                onReplaceFragment.onBack();
            }
        });

        View btnPrev = view.findViewById(R.id.btnPrev);
        View btnNext = view.findViewById(R.id.btnNext);
        // Without a list the arrows are hidden, so step, which reads imageList, can't run.
        if (imageList == null) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    step(-1);
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    step(1);
                }
            });
        }
        updateUndoRedo();
        return view;
    }

    private Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    private void addBrushButton(LinearLayout parent, String name, final int brush) {
        addButton(parent, name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushesGenerator.setBrush(brush);
                applyBrush();
            }
        });
    }

    /**
     * Hands the generator's paints to the view as a new group, so strokes drawn before keep theirs.
     */
    private void applyBrush() {
        // The view gets its own copy of the list of paints.
        paintView.setMagicPaint(new ArrayList<>(brushesGenerator.getMagicPaint()));
        paintView.setBrushNumber(brushesGenerator.getBrush());
    }

    /**
     * Clears all strokes, then applies the current brush again so drawing goes on with the
     * selected paints.
     */
    private void newDrawing() {
        paintView.clearMagicPathes();
        applyBrush();
        updateUndoRedo();
    }

    /**
     * Loads the previous or next picture of the list, passing over the gallery's filler cells.
     */
    private void step(int direction) {
        int index = imageList.indexOf("assets://" + imagePath);
        // At most size moves are made, so a list with only filler entries leaves the picture
        // unchanged. Example: in 12 entries with fillers at 7 to 11, next from index 6 passes over
        // 7 to 11 and lands on 0.
        for (int i = 0; i < imageList.size(); i++) {
            index = (index + direction + imageList.size()) % imageList.size();
            if (!GalleryActivity.FILLER.equals(imageList.get(index))) {
                imagePath = imageList.get(index).replace("assets://", "");
                paintView.setImagePath(imagePath);
                newDrawing();
                return;
            }
        }
    }

    private void updateUndoRedo() {
        // A value of -1 from the view means there is nothing to undo, and Long.MAX_VALUE means
        // there is nothing to redo.
        btnUndo.setEnabled(paintView.getMaxPriorityUndo() != -1);
        btnRedo.setEnabled(paintView.getMinPriorityRedo() != Long.MAX_VALUE);
    }

    @Override
    public void onRedoClear() {
        // This callback can arrive before onCreateView has found the buttons.
        if (btnUndo != null)
            updateUndoRedo();
    }

    @Override
    public void onPreparedToLoad() {
        // The host hides its loading view.
        onReplaceFragment.onPaintReady();
    }
}
